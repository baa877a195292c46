/*
 * 页签布局方向 of offline control metadata; the value is the one the control's setter takes.
 */
package kd.hrmp.hrobs.common.enums;

/**
 * 页签布局方向
 */
public enum TabDirectionEnum {
    ;

    private final String value;

    TabDirectionEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
