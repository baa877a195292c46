// Stand-in for the platform: the outcome of an operation.
package kd.bos.entity.operate.result;

public class OperationResult {

    private boolean success = true;
    private String message;

    public boolean isSuccess() {
        return this.success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
