/*
 * The process types of the message centre, one for each workflow list: the tasks waiting for the
 * user, the tasks the user handled, the user's finished applications and the user's applications
 * still running. The value is the combo value of a card process (hrobs_cardprocess.processtype) and
 * the last part of its tab key (tabpageap_<value>), so it holds no "_". The form ids are those of
 * the bill forms whose lists show the type on PC and on mobile; the background image is that of the
 * type's tile on the mobile process card.
 */
package kd.hrmp.hrobs.common.enums;

import java.util.Arrays;

/**
 * 流程类型
 */
public enum ProcessTypeEnum {

    TO_HANDLE("toHandle", "hrobs_wftohandle", "hrobs_mob_wftohandle", "/icons/mobile/other/hrobs_process_tohandle.png"),

    HANDLED("handled", "hrobs_wfhandled", "hrobs_mob_wfhandled", "/icons/mobile/other/hrobs_process_handled.png"),

    APPLIED("applyed", "hrobs_wfapplied", "hrobs_mob_wfapplied", "/icons/mobile/other/hrobs_process_applied.png"),

    TO_APPLY("toApply", "hrobs_wftoapply", "hrobs_mob_wftoapply", "/icons/mobile/other/hrobs_process_toapply.png");

    private final String value;
    private final String pcFormId;
    private final String mobileFormId;
    private final String backgroundImg;

    ProcessTypeEnum(String value, String pcFormId, String mobileFormId, String backgroundImg) {
        this.value = value;
        this.pcFormId = pcFormId;
        this.mobileFormId = mobileFormId;
        this.backgroundImg = backgroundImg;
    }

    /**
     * The type of a value; null for an unknown value.
     */
    public static ProcessTypeEnum getByValue(String value) {
        return Arrays.stream(values()).filter(type -> type.value.equals(value)).findFirst().orElse(null);
    }

    public String getValue() {
        return this.value;
    }

    public String getPcFormId() {
        return this.pcFormId;
    }

    public String getMobileFormId() {
        return this.mobileFormId;
    }

    public String getBackgroundImg() {
        return this.backgroundImg;
    }
}
