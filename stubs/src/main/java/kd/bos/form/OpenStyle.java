// Stand-in for the platform: where and how a form opens.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class OpenStyle {

    private ShowType showType;
    private String targetKey;
    private Map<String, String> custParam = new HashMap<>();

    public ShowType getShowType() {
        return this.showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public String getTargetKey() {
        return this.targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    public Map<String, String> getCustParam() {
        return this.custParam;
    }

    public void setCustParam(Map<String, String> custParam) {
        this.custParam = custParam;
    }

    private StyleCss inlineStyleCss;

    /**
     * Only stored here; on the platform it sets the size of the dialog the form opens in.
     */
    public void setInlineStyleCss(StyleCss inlineStyleCss) {
        this.inlineStyleCss = inlineStyleCss;
    }
}
