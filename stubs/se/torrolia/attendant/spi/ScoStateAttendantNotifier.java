package se.torrolia.attendant.spi;

import se.torrolia.attendant.spi.event.AttendantNotifierEvent;
import se.torrolia.attendant.spi.exception.AttendantException;

/**
 * Stand-in for the attendant host's SPI: a notifier that the host creates, opens, feeds with the
 * checkout's state and events, and closes.
 */
public interface ScoStateAttendantNotifier {

    void onScoStateAttendantNotifierCreated() throws AttendantException;

    void onScoStateAttendantNotifierAllAdaptersCreated() throws AttendantException;

    void onScoStateAttendantNotifierOpened() throws AttendantException;

    void onScoStateAttendantNotifierClosed() throws AttendantException;

    void setState(AttendantNotifierState newState) throws AttendantException;

    void onEvent(AttendantNotifierEvent newEvent) throws AttendantException;

    String getScoStateAttendantNotifierName();
}
