// Stand-in for the platform: a base data field's F7 list is about to open, for a row of its entry.
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;

public class BeforeF7SelectEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final int row;

    public BeforeF7SelectEvent(Object source, int row) {
        super(source);
        this.row = row;
    }

    public int getRow() {
        return this.row;
    }

    private final transient ListShowParameter formShowParameter = new ListShowParameter();

    /** The F7 list's show parameter; a plug-in may filter the list through it. */
    public FormShowParameter getFormShowParameter() {
        return this.formShowParameter;
    }
}
