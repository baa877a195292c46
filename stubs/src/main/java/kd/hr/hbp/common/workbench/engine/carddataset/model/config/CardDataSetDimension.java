// Stand-in for the platform: a dimension of a card data set; groupDrillDic is the JSON array of its CardDataSetDrill levels, a fastjson bean.
package kd.hr.hbp.common.workbench.engine.carddataset.model.config;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.dataentity.entity.LocaleString;

public class CardDataSetDimension {

    private String groupKey;
    private LocaleString groupName;
    private LocaleString groupShowName;
    private CardDataSetFieldType groupFieldType;
    private String groupBDField;
    private boolean groupIssort;
    private boolean groupIsDrilling;
    private String groupDrillDic;

    public String getGroupKey() {
        return this.groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public LocaleString getGroupName() {
        return this.groupName;
    }

    public void setGroupName(LocaleString groupName) {
        this.groupName = groupName;
    }

    public LocaleString getGroupShowName() {
        return this.groupShowName;
    }

    public void setGroupShowName(LocaleString groupShowName) {
        this.groupShowName = groupShowName;
    }

    public CardDataSetFieldType getGroupFieldType() {
        return this.groupFieldType;
    }

    public void setGroupFieldType(CardDataSetFieldType groupFieldType) {
        this.groupFieldType = groupFieldType;
    }

    public String getGroupBDField() {
        return this.groupBDField;
    }

    public void setGroupBDField(String groupBDField) {
        this.groupBDField = groupBDField;
    }

    public boolean isGroupIssort() {
        return this.groupIssort;
    }

    public void setGroupIssort(boolean groupIssort) {
        this.groupIssort = groupIssort;
    }

    public boolean isGroupIsDrilling() {
        return this.groupIsDrilling;
    }

    public void setGroupIsDrilling(boolean groupIsDrilling) {
        this.groupIsDrilling = groupIsDrilling;
    }

    public String getGroupDrillDic() {
        return this.groupDrillDic;
    }

    public void setGroupDrillDic(String groupDrillDic) {
        this.groupDrillDic = groupDrillDic;
    }

    /** The drill levels of groupDrillDic, in order; empty when it has none. */
    @JSONField(serialize = false, deserialize = false)
    public List<CardDataSetDrill> getGroupDrillDicList() {
        return this.groupDrillDic == null || this.groupDrillDic.isBlank() ? new ArrayList<>() : JSON.parseArray(this.groupDrillDic, CardDataSetDrill.class);
    }
}
