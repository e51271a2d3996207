package se.torrolia.attendant.spi;

/**
 * Stand-in for the attendant host's SPI: the checkout's state that the host hands to a notifier.
 */
public class AttendantNotifierState {

    private final PosState posState;
    private final boolean attendantRequested;
    private final boolean attended;
    private final boolean abuse;

    public AttendantNotifierState(PosState posState, boolean attendantRequested, boolean attended, boolean abuse) {
        this.posState = posState;
        this.attendantRequested = attendantRequested;
        this.attended = attended;
        this.abuse = abuse;
    }

    public PosState getPosState() {
        return posState;
    }

    public boolean isAttendantRequested() {
        return attendantRequested;
    }

    public boolean isAttended() {
        return attended;
    }

    public boolean hasAbuse() {
        return abuse;
    }
}
