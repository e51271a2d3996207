package se.torrolia.attendant.spi.exception;

/**
 * Stand-in for the attendant host's SPI: the failure a notifier reports to the host.
 */
public class AttendantException extends Exception {

    private static final long serialVersionUID = 1L;

    public AttendantException(String message) {
        super(message);
    }

    public AttendantException(String message, Throwable cause) {
        super(message, cause);
    }
}
