/*
 * Blinks one extra color briefly over the current color, then restores the earlier state. For a
 * YELLOW STEADY tower with GREEN as blinkColor, callSequence lights YELLOW and GREEN, waits 250
 * ms, then lights YELLOW STEADY again.
 */
package se.torrolia.sco.lighttower.logic;

import se.torrolia.sco.lighttower.BlinkType;
import se.torrolia.sco.lighttower.LightColor;
import se.torrolia.sco.lighttower.Lights;
import se.torrolia.sco.lighttower.LightsException;

public class OneBlinkTask extends LightTowerTask {

    private static final int BLINK_TIME = 250;

    private final LightColor originalColor;
    private final LightColor blinkColor;
    private BlinkType previousBlinkType;

    public OneBlinkTask(Lights lights, LightColor origColor, LightColor blinkColor, BlinkType currentBlinkType) {
        super(lights);
        this.originalColor = origColor;
        this.blinkColor = blinkColor;
        this.previousBlinkType = currentBlinkType;
    }

    @Override
    protected void callSequence() throws LightsException, InterruptedException {
        // This overload gets no blink type, so the blink phase uses whatever the Lights
        // implementation does by default.
        getLights().switchOn(originalColor, blinkColor);
        Thread.sleep(BLINK_TIME);
        getLights().switchOn(previousBlinkType, originalColor);
    }
}
