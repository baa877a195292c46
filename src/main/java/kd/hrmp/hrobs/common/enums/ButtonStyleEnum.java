/*
 * 按钮样式 of offline control metadata; the value is the one the control's setter takes.
 */
package kd.hrmp.hrobs.common.enums;

/**
 * 按钮样式
 */
public enum ButtonStyleEnum {
    ;

    private final String value;

    ButtonStyleEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
