/*
 * Display names of the terminal codes of an app-config entry ("0" PC, "1" mobile).
 */
package kd.hrmp.hrobs.common.enums;

import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;

/**
 * 应用终端
 */
public enum HROBSTerminalEnum {

    PC("0", "PC端"),

    MOBILE("1", "移动端");

    private final String value;
    private final String caption;

    HROBSTerminalEnum(String value, String caption) {
        this.value = value;
        this.caption = caption;
    }

    /**
     * The display name of a terminal code; null for an unknown code.
     */
    public static String getName(String value) {
        return Arrays.stream(values()).filter(terminal -> terminal.value.equals(value)).findFirst()
                .map(terminal -> ResManager.loadKDString(terminal.caption, "HROBSTerminalEnum_" + terminal.value, "hrmp-hrobs-common"))
                .orElse(null);
    }
}
