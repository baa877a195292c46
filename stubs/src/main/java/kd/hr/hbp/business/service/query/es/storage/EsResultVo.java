// Stand-in for the platform: the hits of an ES query, each document a map of its fields.
package kd.hr.hbp.business.service.query.es.storage;

import java.util.List;
import java.util.Map;

public class EsResultVo {

    private final List<Map<String, Object>> resultData;

    public EsResultVo(List<Map<String, Object>> resultData) {
        this.resultData = resultData;
    }

    public List<Map<String, Object>> getResultData() {
        return this.resultData;
    }
}
