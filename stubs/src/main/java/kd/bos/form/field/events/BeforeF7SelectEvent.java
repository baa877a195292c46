// Stand-in for the platform: a base data field's F7 list is about to open, for a row of its entry; plug-ins add filters to its rows.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient IDataEntityProperty property;
    private final int row;
    private final transient List<QFilter> customQFilters = new ArrayList<>();
    private final transient ListShowParameter formShowParameter = new ListShowParameter();

    public BeforeF7SelectEvent(Object source, IDataEntityProperty property, int row) {
        super(source);
        this.property = property;
        this.row = row;
    }

    public IDataEntityProperty getProperty() {
        return this.property;
    }

    public List<QFilter> getCustomQFilters() {
        return this.customQFilters;
    }

    /** The F7 list's show parameter; a plug-in may filter the list through it. */
    public FormShowParameter getFormShowParameter() {
        return this.formShowParameter;
    }
}
