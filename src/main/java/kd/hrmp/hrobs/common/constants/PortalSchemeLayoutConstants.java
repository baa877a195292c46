/*
 * Constants of the portal scheme layouts.
 */
package kd.hrmp.hrobs.common.constants;

/**
 * 门户方案布局常量
 */
public final class PortalSchemeLayoutConstants {

    /**
     * The custom card type: its cards show the PC or mobile form bound to the card itself.
     */
    public static final Long CARD_TYPE_1040 = 1040L;

    private PortalSchemeLayoutConstants() {
    }
}
