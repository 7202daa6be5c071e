/*
 * Something that reminds the user to move, backed by a stimulus strategy.
 */
package com.drabeTra.stimulus;

import com.drabeTra.stimulusStrategy.Accelerometer;
import com.drabeTra.stimulusStrategy.StimulusStrategy;

public interface Stimulus {
    /**
     * Used when no strategy is given: the accelerometer, which every device has. Only its class is
     * used, to start the service.
     */
    StimulusStrategy defaultStrategy = new Accelerometer();
}
