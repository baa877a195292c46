// Stand-in for the platform: the result of a call to another HR application (success, message, returned data).
package kd.hr.hbp.common.mservice;

public class HRMServiceResult {

    private final boolean success;
    private final String message;
    private final Object returnData;

    private HRMServiceResult(boolean success, String message, Object returnData) {
        this.success = success;
        this.message = message;
        this.returnData = returnData;
    }

    public static HRMServiceResult fail(String message) {
        return new HRMServiceResult(false, message, null);
    }

    public boolean isSuccess() {
        return this.success;
    }

    public String getMessage() {
        return this.message;
    }

    public Object getReturnData() {
        return this.returnData;
    }
}
