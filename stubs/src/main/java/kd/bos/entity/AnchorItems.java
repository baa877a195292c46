// Stand-in for the platform: an item of an anchor control (caption, and the key of the control it scrolls to); a fastjson bean.
package kd.bos.entity;

public class AnchorItems {

    private String caption;
    private String target;

    public String getCaption() {
        return this.caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getTarget() {
        return this.target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
