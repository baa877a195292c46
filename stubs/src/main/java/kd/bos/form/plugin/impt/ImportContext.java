// Stand-in for the platform: what an import runs in; it keeps the import form's view in a private field of its own.
package kd.bos.form.plugin.impt;

import kd.bos.form.IFormView;

public class ImportContext {

    private final IFormView view;

    /** Host side: the import form that started the import. */
    public ImportContext(IFormView view) {
        this.view = view;
    }
}
