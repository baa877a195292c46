// Stand-in for the platform: one card of a quick-launch panel (an app with its name and icon).
package kd.bos.portal.dto;

public class QuickLaunchCardInfo {

    private final String id;
    private final String name;
    private final String name2;
    private final String iconUrl;
    private final String appId;

    public QuickLaunchCardInfo(String id, String name, String name2, String iconUrl, String appId) {
        this.id = id;
        this.name = name;
        this.name2 = name2;
        this.iconUrl = iconUrl;
        this.appId = appId;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public String getAppId() {
        return this.appId;
    }
}
