// Stand-in for the platform: the preset care types (hrobs_empcaretype ids) that early warnings are tied to.
package kd.hr.hbp.common.workbench.hr.carebless.enums;

public enum CareEarlyWarnRelEnum {

    BIRTHDAY(1010L), ENTRYDAY(1020L);

    public final long careTypeId;

    CareEarlyWarnRelEnum(long careTypeId) {
        this.careTypeId = careTypeId;
    }
}
