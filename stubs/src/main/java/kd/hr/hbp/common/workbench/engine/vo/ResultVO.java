// Stand-in for the platform: the result a workbench form hands back, failed with its message.
package kd.hr.hbp.common.workbench.engine.vo;

public class ResultVO {

    private final boolean success;
    private final String msg;

    private ResultVO(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }

    public static ResultVO fail(String msg) {
        return new ResultVO(false, msg);
    }
}
