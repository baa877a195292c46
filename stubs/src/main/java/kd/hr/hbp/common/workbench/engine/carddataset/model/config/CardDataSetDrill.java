// Stand-in for the platform: one level of a dimension's drill dictionary, a fastjson bean.
package kd.hr.hbp.common.workbench.engine.carddataset.model.config;

import kd.bos.dataentity.entity.LocaleString;

public class CardDataSetDrill {

    private String drillKey;
    private LocaleString drillName;

    public String getDrillKey() {
        return this.drillKey;
    }

    public void setDrillKey(String drillKey) {
        this.drillKey = drillKey;
    }

    public LocaleString getDrillName() {
        return this.drillName;
    }

    public void setDrillName(LocaleString drillName) {
        this.drillName = drillName;
    }
}
