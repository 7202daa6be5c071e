/*
 * A way of watching the user's movement that postpones the sedentary alarm; each strategy runs as
 * a Service that SedentaryStimulus starts by class.
 */
package com.drabeTra.stimulusStrategy;

public interface StimulusStrategy {
    /**
     * Called when movement is detected; pushes the sedentary alarm back.
     */
    void monitor();
}
