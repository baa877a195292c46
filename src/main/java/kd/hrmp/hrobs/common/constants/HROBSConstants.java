/*
 * Constants shared by the HR portal.
 */
package kd.hrmp.hrobs.common.constants;

/**
 * 公共常量
 */
public final class HROBSConstants {

    /**
     * The Chinese comma that separates joined display names.
     */
    public static final String CN_COMMA = "，";

    private HROBSConstants() {
    }
}
