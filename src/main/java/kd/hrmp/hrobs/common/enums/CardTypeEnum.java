/*
 * The portal card types and the forms that show each type's cards on PC and on mobile. The ids are
 * the card type ids (cardtype.id of a card); 1040 is the custom card, whose own bound form is used
 * first. The form ids are those of this product's card forms: employee info, common apps, process
 * to-dos (the PC message centre card and the mobile process card) and the custom template.
 */
package kd.hrmp.hrobs.common.enums;

import java.util.Arrays;

/**
 * 卡片类型
 */
public enum CardTypeEnum {

    EMP_INFO(1010L, "hrobs_pc_empinfocard", "hrobs_mob_empinfocard"),

    COMMON_APP(1020L, "hrobs_pc_commonapp", "hrobs_mob_commonapp"),

    PROCESS(1030L, "hrobs_pc_messagecenter", "hrobs_mob_processcard"),

    CUSTOM(1040L, "hrobs_pc_customtemplate", "hrobs_mob_customtemplate");

    private final Long id;
    private final String pcFormId;
    private final String mobileFormId;

    CardTypeEnum(Long id, String pcFormId, String mobileFormId) {
        this.id = id;
        this.pcFormId = pcFormId;
        this.mobileFormId = mobileFormId;
    }

    /**
     * The type of a card type id; null for an unknown id.
     */
    public static CardTypeEnum getById(Long id) {
        return Arrays.stream(values()).filter(type -> type.id.equals(id)).findFirst().orElse(null);
    }

    public String getPcFormId() {
        return this.pcFormId;
    }

    public String getMobileFormId() {
        return this.mobileFormId;
    }
}
