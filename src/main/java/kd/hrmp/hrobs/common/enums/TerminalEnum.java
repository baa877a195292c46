/*
 * The terminals a portal page is shown on. The value is the terminal code stored on portal scheme
 * layouts and app-config entries: "0" for PC and "1" for mobile.
 */
package kd.hrmp.hrobs.common.enums;

import java.util.Arrays;

/**
 * 终端
 */
public enum TerminalEnum {

    PC("0"),

    MOBILE("1");

    private final String value;

    TerminalEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * The terminal of a value; null for an unknown value.
     */
    public static TerminalEnum getByValue(String value) {
        return Arrays.stream(values()).filter(terminal -> terminal.value.equals(value)).findFirst().orElse(null);
    }
}
