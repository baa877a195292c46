// Stand-in for the platform: the button the user pressed in a confirm box.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, OK, Cancel;

    /** The number of the button, by which a form names its caption. */
    public int getValue() {
        return ordinal();
    }
}
