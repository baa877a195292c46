/*
 * 多轴对齐方式 of offline control metadata; the value is the one the control's setter takes.
 */
package kd.hrmp.hrobs.common.enums;

/**
 * 多轴对齐方式
 */
public enum AlignContentEnum {
    ;

    private final String value;

    AlignContentEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
