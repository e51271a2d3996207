/*
 * Base for work run on the light tower's task thread. run calls the subclass's callSequence and
 * turns a LightsException or an interrupt into an error log, so a failing task never throws out of
 * the executor.
 */
package se.torrolia.sco.lighttower.logic;

import org.apache.log4j.Logger;

import se.torrolia.sco.lighttower.Lights;
import se.torrolia.sco.lighttower.LightsException;

public abstract class LightTowerTask implements Runnable {

    private final Lights lights;

    protected static final Logger logger = Logger.getLogger(LightTowerTask.class);

    public LightTowerTask(Lights lights) {
        this.lights = lights;
    }

    public Lights getLights() {
        return lights;
    }

    protected void switchOff() throws LightsException {
        getLights().switchOff();
    }

    protected abstract void callSequence() throws LightsException, InterruptedException;

    @Override
    public void run() {
        try {
            callSequence();
        } catch (LightsException | InterruptedException e) {
            logger.error("Error when running light tower task", e);
            // Sets the interrupt flag for both caught types, including a LightsException.
            Thread.currentThread().interrupt();
        }
    }
}
