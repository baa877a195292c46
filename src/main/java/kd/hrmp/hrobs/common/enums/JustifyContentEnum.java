/*
 * 主轴对齐方式 of offline control metadata; the value is the one the control's setter takes.
 */
package kd.hrmp.hrobs.common.enums;

/**
 * 主轴对齐方式
 */
public enum JustifyContentEnum {
    SPACE_BETWEEN("space-between");

    private final String value;

    JustifyContentEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
