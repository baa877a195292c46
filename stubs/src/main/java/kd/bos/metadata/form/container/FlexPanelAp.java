// Stand-in for the platform: the offline metadata of a flex panel.
package kd.bos.metadata.form.container;

public class FlexPanelAp extends ContainerAp {

    public void setOverflow(String overflow) {
        put("overflow", overflow);
    }

    public void setDirection(String direction) {
        put("direction", direction);
    }

    public void setWrap(boolean wrap) {
        put("wrap", wrap);
    }

    public void setJustifyContent(String justifyContent) {
        put("justifyContent", justifyContent);
    }

    public void setAlignItems(String alignItems) {
        put("alignItems", alignItems);
    }

    public void setAlignContent(String alignContent) {
        put("alignContent", alignContent);
    }

    public void setRadius(String radius) {
        put("radius", radius);
    }

    public void setBackgroundImg(String backgroundImg) {
        put("backgroundImg", backgroundImg);
    }

    public void setBKFull(boolean full) {
        put("bkFull", full);
    }
}
