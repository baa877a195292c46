/*
 * Fills the "index" field of a new group with the largest stored index plus one, capped at the
 * maximum configured on that field's integer property.
 */
package kd.hrmp.hrobs.formplugin.appgroup;

import java.math.BigDecimal;
import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.property.IntegerProp;
import kd.bos.form.IFormView;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hrmp.hrobs.business.domain.repository.AppGroupRepository;

/**
 * 应用组表单插件
 *
 */
public final class AppGroupFormPlugin extends AbstractFormPlugin {

    public static final String INDEX = "index";

    @Override
    public void afterBindData(final EventObject e) {

        super.afterBindData(e);

        final IFormView view = this.getView();

        // Only forms opened in add-new status are prefilled, so existing groups keep their saved
        // index.
        if (view.getFormShowParameter().getStatus().getValue() == OperationStatus.ADDNEW.getValue()) {
            final DecimalEdit indexEdit = view.getControl(INDEX);
            final IntegerProp property = (IntegerProp) indexEdit.getProperty();
            final BigDecimal max = property.getMax();
            this.initIndex(max);
        }

    }

    private void initIndex(final BigDecimal max) {

        final Integer maxIndex = AppGroupRepository.getRepository().queryMaxIndex();

        int index = maxIndex + 1;
        // The value is clamped to the field maximum; with a maximum of 999, a stored max of 500
        // gives 501, while a stored max of 999 gives 1000, which is reduced to 999.
        if (max.compareTo(BigDecimal.valueOf(index)) <= 0) {
            index = max.intValue();
        }
        this.getModel().setValue(INDEX, index);

    }
}
