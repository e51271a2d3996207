package se.torrolia.attendant.spi.event;

/**
 * Stand-in for the attendant host's SPI: an event at the checkout that the host hands to a notifier.
 */
public class AttendantNotifierEvent {
}
