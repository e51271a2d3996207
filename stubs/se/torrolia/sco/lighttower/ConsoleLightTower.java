package se.torrolia.sco.lighttower;

import java.util.Arrays;

/**
 * Stand-in for the light tower hardware: a tower whose lights print each call to standard output.
 */
public class ConsoleLightTower extends AbstractLightTower {

    @Override
    protected Lights createLights() {
        return new Lights() {

            @Override
            public void switchOn(LightColor... colors) {
                switchOn(BlinkType.STEADY, colors);
            }

            @Override
            public void switchOn(BlinkType blinkType, LightColor... colors) {
                int mask = 0;
                for (LightColor color : colors) {
                    mask |= color.getValue();
                }
                System.out.println("Lights on: " + Arrays.toString(colors) + " mask " + mask + " " + blinkType);
            }

            @Override
            public void switchOff() {
                System.out.println("Lights off: all");
            }

            @Override
            public boolean isActive() {
                return true;
            }
        };
    }

    @Override
    protected String getLightTowerName() {
        return "Console light tower";
    }
}
