/*
 * Chooses between colored multi-light handling and a single on/off attendant signal.
 */
package se.torrolia.sco.lighttower;

public enum LightStrategy {
    MULTIPLE_LIGHT,
    SINGLE_LIGHT
}
