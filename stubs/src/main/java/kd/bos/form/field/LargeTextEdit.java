// Stand-in for the platform: the edit of a large text field; the full text is kept in its tag field, "<field>_tag".
package kd.bos.form.field;

public class LargeTextEdit extends FieldEdit {

    public String getTagFieldKey() {
        return this.key + "_tag";
    }
}
