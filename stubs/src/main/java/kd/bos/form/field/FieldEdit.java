// Stand-in for the platform: the control that edits a field, with the field's property.
package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    private IDataEntityProperty property;

    public IDataEntityProperty getProperty() {
        return this.property;
    }

    /** Host side: the property from the form's metadata. */
    public void setProperty(IDataEntityProperty property) {
        this.property = property;
    }
}
