/*
 * Queued task that sets the lights once to a blink type and a set of colors. The one-color
 * constructor means STEADY, and a NONE color switches the tower dark.
 */
package se.torrolia.sco.lighttower.logic;

import se.torrolia.sco.lighttower.BlinkType;
import se.torrolia.sco.lighttower.LightColor;
import se.torrolia.sco.lighttower.Lights;
import se.torrolia.sco.lighttower.LightsException;

public class BasicLightTask extends LightTowerTask {

    private final LightColor[] colors;
    private final BlinkType blinkType;

    public BasicLightTask(Lights lights, LightColor color) {
        this(lights, BlinkType.STEADY, color);
    }

    public BasicLightTask(Lights lights, BlinkType blinkType, LightColor... colors) {
        super(lights);
        this.colors = colors;
        this.blinkType = blinkType;
    }

    @Override
    protected void callSequence() throws LightsException, InterruptedException {
        // With null Lights the task does nothing instead of failing.
        if (getLights() != null) {
            getLights().switchOn(blinkType, colors);
        }
    }
}
