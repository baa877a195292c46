// Stand-in for the platform: hears an embedded form of the view about to show.
package kd.bos.form.control.embedform;

public interface EmbedFormListener {

    void beforeShowEmbedForm(BeforeShowEmbedFormEvent event);
}
