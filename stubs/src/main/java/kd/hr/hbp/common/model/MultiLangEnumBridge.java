// Stand-in for the platform: a localized text kept with its resource id, read when it is shown.
package kd.hr.hbp.common.model;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;

public class MultiLangEnumBridge {

    private final String text;
    private final String resourceId;
    private final String project;

    public MultiLangEnumBridge(String text, String resourceId, String project) {
        this.text = text;
        this.resourceId = resourceId;
        this.project = project;
    }

    public LocaleString getLocaleString() {
        return new LocaleString(ResManager.loadKDString(this.text, this.resourceId, this.project));
    }
}
