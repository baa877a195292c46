// Stand-in for the platform: makes the show parameters of common dialogs.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public final class ShowFormHelper {

    private ShowFormHelper() {
    }

    /** A lookup list of the form's records; confirming it returns the checked rows (a ListSelectedRowCollection) to the opener. */
    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect, int f7Style, boolean lookUp) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }
}
