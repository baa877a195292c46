/*
 * 辅轴对齐方式 of offline control metadata; the value is the one the control's setter takes.
 */
package kd.hrmp.hrobs.common.enums;

/**
 * 辅轴对齐方式
 */
public enum AlignItemsEnum {
    CENTER("center");

    private final String value;

    AlignItemsEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
