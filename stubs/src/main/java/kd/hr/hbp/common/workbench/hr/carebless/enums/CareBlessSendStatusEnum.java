// Stand-in for the platform: the send status of a blessing record (field sendstatus).
package kd.hr.hbp.common.workbench.hr.carebless.enums;

public enum CareBlessSendStatusEnum {

    TO_SEND("0"), SENT("1");

    public final String status;

    CareBlessSendStatusEnum(String status) {
        this.status = status;
    }
}
