// Stand-in for the platform: the base of HR base-data edit plug-ins.
package kd.hr.hbp.formplugin.web;

import kd.bos.base.AbstractBasePlugIn;

public abstract class HRDataBaseEdit extends AbstractBasePlugIn {

    /** The model's value of the field as text, null when empty. */
    protected String getModelValStr(String name) {
        Object value = getModel().getValue(name);
        return value == null ? null : String.valueOf(value);
    }
}
