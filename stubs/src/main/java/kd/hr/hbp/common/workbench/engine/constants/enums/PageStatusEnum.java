// Stand-in for the platform: the status a workbench page is opened in by its designer, passed on as a custom param.
package kd.hr.hbp.common.workbench.engine.constants.enums;

public enum PageStatusEnum {
    PREVIEW("preview"), EDIT("edit");

    private final String status;

    PageStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return this.status;
    }
}
