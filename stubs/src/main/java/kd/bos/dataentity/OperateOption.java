// Stand-in for the platform: the named variables an operation runs with.
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds an operation's named string variables in a map; an unset name reads as null.
 */
public class OperateOption {

    private final Map<String, String> variables = new HashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
        this.variables.put(name, value);
    }

    public String getVariableValue(String name) {
        return this.variables.get(name);
    }

    public boolean containsVariable(String name) {
        return this.variables.containsKey(name);
    }
}
