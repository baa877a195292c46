// Stand-in for the platform: who hears the answer to a confirm box, and under which callback id.
package kd.bos.form;

public class ConfirmCallBackListener {

    private final String callBackId;
    private final Object plugin;

    public ConfirmCallBackListener(String callBackId, Object plugin) {
        this.callBackId = callBackId;
        this.plugin = plugin;
    }

    public String getCallBackId() {
        return this.callBackId;
    }

    public Object getPlugin() {
        return this.plugin;
    }
}
