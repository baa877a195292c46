/*
 * 主轴方向 of offline control metadata; the value is the one the control's setter takes.
 */
package kd.hrmp.hrobs.common.enums;

/**
 * 主轴方向
 */
public enum DirectionEnum {
    ROW("row"),

    COLUMN("column");

    private final String value;

    DirectionEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
