// Stand-in for the platform: the offline metadata of an advanced container (a card with a title bar and a body panel).
package kd.bos.metadata.form.container;

public class AdvConAp extends ContainerAp {
}
