// Stand-in for the platform: the tip a control shows (type, trigger, icon, content).
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class Tips {

    private String type;
    private String triggerType;
    private boolean showIcon;
    private LocaleString content;

    public void setType(String type) {
        this.type = type;
    }

    public void setTriggerType(String triggerType) {
        this.triggerType = triggerType;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public LocaleString getContent() {
        return this.content;
    }

    public void setContent(LocaleString content) {
        this.content = content;
    }
}
