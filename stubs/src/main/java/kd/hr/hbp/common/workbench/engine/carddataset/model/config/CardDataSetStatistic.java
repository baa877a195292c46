// Stand-in for the platform: a statistic of a card data set; statisticDependFieldKeys is a comma list, statisticDependFields a JSON object field key -> kind ("10" a dimension), a fastjson bean.
package kd.hr.hbp.common.workbench.engine.carddataset.model.config;

import kd.bos.dataentity.entity.LocaleString;

public class CardDataSetStatistic {

    private String statisticKey;
    private LocaleString statisticName;
    private LocaleString statisticShowName;
    private CardDataSetFieldType statisticFieldType;
    private boolean statisticIssort;
    private String statisticDependFieldKeys;
    private String statisticDependFields;

    public String getStatisticKey() {
        return this.statisticKey;
    }

    public void setStatisticKey(String statisticKey) {
        this.statisticKey = statisticKey;
    }

    public LocaleString getStatisticName() {
        return this.statisticName;
    }

    public void setStatisticName(LocaleString statisticName) {
        this.statisticName = statisticName;
    }

    public LocaleString getStatisticShowName() {
        return this.statisticShowName;
    }

    public void setStatisticShowName(LocaleString statisticShowName) {
        this.statisticShowName = statisticShowName;
    }

    public CardDataSetFieldType getStatisticFieldType() {
        return this.statisticFieldType;
    }

    public void setStatisticFieldType(CardDataSetFieldType statisticFieldType) {
        this.statisticFieldType = statisticFieldType;
    }

    public boolean isStatisticIssort() {
        return this.statisticIssort;
    }

    public void setStatisticIssort(boolean statisticIssort) {
        this.statisticIssort = statisticIssort;
    }

    public String getStatisticDependFieldKeys() {
        return this.statisticDependFieldKeys;
    }

    public void setStatisticDependFieldKeys(String statisticDependFieldKeys) {
        this.statisticDependFieldKeys = statisticDependFieldKeys;
    }

    public String getStatisticDependFields() {
        return this.statisticDependFields;
    }

    public void setStatisticDependFields(String statisticDependFields) {
        this.statisticDependFields = statisticDependFields;
    }
}
