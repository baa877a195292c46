// Stand-in for the platform: the four sides of a margin, padding or border.
package kd.bos.standin;

public class Sides extends Props {

    public void setTop(String top) {
        put("top", top);
    }

    public void setBottom(String bottom) {
        put("bottom", bottom);
    }

    public void setLeft(String left) {
        put("left", left);
    }

    public void setRight(String right) {
        put("right", right);
    }
}
