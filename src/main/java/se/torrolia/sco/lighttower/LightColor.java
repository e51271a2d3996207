/*
 * Names the tower colors: RED, YELLOW and GREEN each carry a distinct bit, and NONE carries zero.
 */
package se.torrolia.sco.lighttower;

public enum LightColor {

    NONE(0),
    RED(1),
    YELLOW(2),
    GREEN(4);
    
    private final int value;

    LightColor(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
