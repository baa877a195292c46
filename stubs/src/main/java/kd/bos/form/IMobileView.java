// Stand-in for the platform: the view of a mobile form.
package kd.bos.form;

public interface IMobileView extends IFormView {
}
