// Stand-in for the platform: a permission-controlled field of a card data set, a fastjson bean.
package kd.hr.hbp.common.workbench.hr.carddataset.model;

import kd.bos.dataentity.entity.LocaleString;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetFieldType;

public class HRCardDataSetAuth {

    private String authKey;
    private LocaleString authName;
    private CardDataSetFieldType authFieldType;
    private String authBDField;

    public String getAuthKey() {
        return this.authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public LocaleString getAuthName() {
        return this.authName;
    }

    public void setAuthName(LocaleString authName) {
        this.authName = authName;
    }

    public CardDataSetFieldType getAuthFieldType() {
        return this.authFieldType;
    }

    public void setAuthFieldType(CardDataSetFieldType authFieldType) {
        this.authFieldType = authFieldType;
    }

    public String getAuthBDField() {
        return this.authBDField;
    }

    public void setAuthBDField(String authBDField) {
        this.authBDField = authBDField;
    }
}
