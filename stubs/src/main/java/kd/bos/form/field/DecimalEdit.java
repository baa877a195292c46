// Stand-in for the platform: the control of a number field.
package kd.bos.form.field;

public class DecimalEdit extends FieldEdit {
}
