/*
 * Error type declared by the Lights operations. As an AttendantException it propagates out of
 * notifier callbacks unwrapped, while queued tasks log it.
 */
package se.torrolia.sco.lighttower;

import se.torrolia.attendant.spi.exception.AttendantException;

public class LightsException extends AttendantException {

    private static final long serialVersionUID = -9162903175651298810L;

    public LightsException(String message, Throwable cause) {
        super(message, cause);
    }

    public LightsException(String message) {
        super(message);
    }

}
