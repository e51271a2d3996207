/*
 * Whether lit colors stay steady or pulse; attendant requests and abuse use PULSATING.
 */
package se.torrolia.sco.lighttower;

public enum BlinkType {
    STEADY,
    PULSATING
}
