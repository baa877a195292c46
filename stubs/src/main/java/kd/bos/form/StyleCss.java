// Stand-in for the platform: the inline size of a form shown as a dialog.
package kd.bos.form;

public class StyleCss {

    private String width;
    private String height;

    public String getWidth() {
        return this.width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return this.height;
    }

    public void setHeight(String height) {
        this.height = height;
    }
}
