// Stand-in for the platform: who hears that a child form closed, and under which action id.
package kd.bos.form;

public class CloseCallBack {

    private final Object plugin;
    private final String className;
    private final String actionId;

    public CloseCallBack(Object plugin, String actionId) {
        this.plugin = plugin;
        this.className = plugin.getClass().getName();
        this.actionId = actionId;
    }

    public CloseCallBack(String className, String actionId) {
        this.plugin = null;
        this.className = className;
        this.actionId = actionId;
    }

    public Object getPlugin() {
        return this.plugin;
    }

    public String getClassName() {
        return this.className;
    }

    public String getActionId() {
        return this.actionId;
    }
}
