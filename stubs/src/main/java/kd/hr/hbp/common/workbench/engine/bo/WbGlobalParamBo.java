// Stand-in for the platform: the global parameters of a workbench page; a base data parameter holds {"single": value, "multi": values}.
package kd.hr.hbp.common.workbench.engine.bo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WbGlobalParamBo {

    private final Map<String, Object> paramMap = new LinkedHashMap<>();

    public void putBaseDataValue(String key, UniversalBO single, List<UniversalBO> multi) {
        Map<String, Object> value = new HashMap<>();
        value.put("single", single);
        value.put("multi", multi);
        this.paramMap.put(key, value);
    }

    public Map<String, Object> getParamMap() {
        return this.paramMap;
    }
}
