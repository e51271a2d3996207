/*
 * Startup show queued once all adapters exist; it runs on the task thread, so later light tasks
 * wait until it ends. Multi-light cycles red, yellow and green, and single-light flashes
 * everything on and off; both run five rounds with a 450 ms step.
 */
package se.torrolia.sco.lighttower.logic;

import se.torrolia.sco.lighttower.LightColor;
import se.torrolia.sco.lighttower.LightStrategy;
import se.torrolia.sco.lighttower.Lights;
import se.torrolia.sco.lighttower.LightsException;

public class StartupSequenceTask extends LightTowerTask {

    private static final int STARTUP_LOOP_QUANTITY = 5;
    private static final long STARTUP_DELAY = 450;
    
    private final LightStrategy lightStrategy;
    
    public StartupSequenceTask(Lights lights, LightStrategy strategy) {
        super(lights);
        this.lightStrategy = strategy;
    }

    @Override
    protected void callSequence() throws LightsException, InterruptedException {
        logger.info("startupSequence LightTower started!");
        if (lightStrategy == LightStrategy.MULTIPLE_LIGHT) {
            startMulti();
        } else {
            startSingle();
        }
        logger.info("startupSequence LightTower DONE!");
    }
    
    private void startMulti() throws LightsException, InterruptedException {
        // Five rounds of three 450 ms steps give 15 steps, about 6.75 seconds, before everything
        // goes off.
        for (int loop = STARTUP_LOOP_QUANTITY; loop > 0; loop--) {
            switchOnLight(LightColor.RED);
            Thread.sleep(STARTUP_DELAY);
            switchOnLight(LightColor.YELLOW);
            Thread.sleep(STARTUP_DELAY);
            switchOnLight(LightColor.GREEN);
            Thread.sleep(STARTUP_DELAY);
        }
        switchOff(); // All off
    }
    
    /**
     * Each round waits 450 ms dark, then 450 ms fully lit, so five rounds take about 4.5 seconds
     * and end with the lights off.
     */
    private void startSingle() throws LightsException, InterruptedException {
        for (int loop = STARTUP_LOOP_QUANTITY; loop > 0; loop--) {
            Thread.sleep(STARTUP_DELAY);
            switchOnLight(LightColor.RED, LightColor.GREEN, LightColor.YELLOW); // All on
            Thread.sleep(STARTUP_DELAY);
            switchOff(); // All off
        }
    }
    
    private void switchOnLight(LightColor... colors) throws LightsException {
        getLights().switchOn(colors);
    }

}
