// Stand-in for the platform: the offline metadata of a tab control; its items are its pages.
package kd.bos.metadata.form.container;

public class TabAp extends ContainerAp {

    public void setCanSlide(boolean canSlide) {
        put("canSlide", canSlide);
    }

    public void setTabStyle(int tabStyle) {
        put("tabStyle", tabStyle);
    }

    public void setTabDirection(String tabDirection) {
        put("tabDirection", tabDirection);
    }
}
