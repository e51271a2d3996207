package se.torrolia.attendant.spi;

/**
 * Stand-in for the attendant host's SPI: the state of the checkout's POS.
 */
public enum PosState {
    IDLE,
    ACTIVE,
    PAYMENT,
    ERROR,
    CLOSED
}
