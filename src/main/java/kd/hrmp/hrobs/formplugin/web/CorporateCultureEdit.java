/*
 * Strips every space from the number field as soon as it changes, so "A 01" is saved as "A01".
 */
package kd.hrmp.hrobs.formplugin.web;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 企业文化主页-编辑界面
 */
public final class CorporateCultureEdit extends HRDataBaseEdit {

    @Override
    public void propertyChanged(final PropertyChangedArgs args) {
        super.propertyChanged(args);
        final String name = args.getProperty().getName();
        if ("number".equals(name)) {
            final String value = getModelValStr(name);
            if (value != null) {
                final IFormView iFormView = getView();
                // The write is wrapped in beginInit/endInit so that setting the cleaned value does
                // not raise another change event back into this method. Because of that,
                // updateView is called afterwards to push the value to the client.
                iFormView.getModel().beginInit();
                // Only space characters are removed; tabs and other whitespace are kept.
                iFormView.getModel().setValue(name, value.replace(" ", ""));
                iFormView.getModel().endInit();
                iFormView.updateView(name);
            }
        }
    }
}
