// Stand-in for the platform: a filter param that a card data set offers the user interface, a fastjson bean.
package kd.hr.hbp.common.workbench.engine.carddataset.model.config;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class CardDataSetFilterParam {

    private String paramKey;
    private LocaleString paramName;
    private LocaleString paramShowName;
    private CardDataSetFieldType paramFieldType;
    private String paramBDField;
    private boolean paramMustSelect;
    private boolean paramReportMustSelect;
    private Map<String, Object> other;

    public String getParamKey() {
        return this.paramKey;
    }

    public void setParamKey(String paramKey) {
        this.paramKey = paramKey;
    }

    public LocaleString getParamName() {
        return this.paramName;
    }

    public void setParamName(LocaleString paramName) {
        this.paramName = paramName;
    }

    public LocaleString getParamShowName() {
        return this.paramShowName;
    }

    public void setParamShowName(LocaleString paramShowName) {
        this.paramShowName = paramShowName;
    }

    public CardDataSetFieldType getParamFieldType() {
        return this.paramFieldType;
    }

    public void setParamFieldType(CardDataSetFieldType paramFieldType) {
        this.paramFieldType = paramFieldType;
    }

    public String getParamBDField() {
        return this.paramBDField;
    }

    public void setParamBDField(String paramBDField) {
        this.paramBDField = paramBDField;
    }

    public boolean isParamMustSelect() {
        return this.paramMustSelect;
    }

    public void setParamMustSelect(boolean paramMustSelect) {
        this.paramMustSelect = paramMustSelect;
    }

    public boolean isParamReportMustSelect() {
        return this.paramReportMustSelect;
    }

    public void setParamReportMustSelect(boolean paramReportMustSelect) {
        this.paramReportMustSelect = paramReportMustSelect;
    }

    public Map<String, Object> getOther() {
        return this.other;
    }

    public void setOther(Map<String, Object> other) {
        this.other = other;
    }
}
