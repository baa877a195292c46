// Stand-in for the platform: the offline metadata of the body panel of an advanced container.
package kd.bos.metadata.form.container;

public class AdvConChildPanelAp extends ContainerAp {
}
