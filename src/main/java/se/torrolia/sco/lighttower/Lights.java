package se.torrolia.sco.lighttower;

/**
 * Hardware access for the tower. Calls may arrive from the caller's thread or from the task
 * thread.
 */
public interface Lights {

    void switchOn(LightColor... colors) throws LightsException;

    void switchOn(BlinkType blinkType, LightColor... colors) throws LightsException;

    void switchOff() throws LightsException;

    /**
     *
     * @return true if lights are active, false otherwise
     */
    boolean isActive();

}
