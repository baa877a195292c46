// Stand-in for the platform: the offline metadata of a tab page.
package kd.bos.metadata.form.container;

public class TabPageAp extends ContainerAp {

    public void setParentId(String parentId) {
        put("parentId", parentId);
    }
}
