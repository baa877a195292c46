/*
 * Edit form for workbench app groups: on a new record it proposes the next sort index, and it
 * locks preset records to view mode. The index is one above the largest stored value, capped at
 * the control's configured maximum, and setting it is not treated as a business change.
 */
package kd.hrmp.hrobs.formplugin.workbench.appinfo;

import java.math.BigDecimal;
import java.util.EventObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.IntegerProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class WbAppGroupFormPlugin extends AbstractFormPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView view = this.getView();
        // Only new records get a default index; existing ones keep their stored value.
        if (view.getFormShowParameter().getStatus().getValue() == OperationStatus.ADDNEW.getValue()) {
            DecimalEdit indexEdit = view.getControl("index");
            // The control's property must be an IntegerProp; its maximum caps the proposed index.
            IntegerProp property = (IntegerProp) indexEdit.getProperty();
            BigDecimal max = property.getMax();
            initIndex(max);
        }

        DynamicObject dynamicObject = this.getModel().getDataEntity();
        // 预置数据不允许编辑
        boolean isSyspreset = dynamicObject.getBoolean("issyspreset");
        FormShowParameter showParameter = this.getView().getFormShowParameter();
  		// Requires the view to be an IBillView; both the show-parameter status and the bill status
  		// switch to VIEW.
  		if (isSyspreset) {
	  		showParameter.setStatus(OperationStatus.VIEW);
	  		((IBillView) this.getView()).setBillStatus(BillOperationStatus.VIEW);
  		}
    }

    private void initIndex(BigDecimal max) {
        // Sorting by index descending puts the largest index in the first row, if any;
        // try-with-resources closes the DataSet.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("WbAppGroupFormPlugin_queryDataSet", "hrobs_wbappgroup", "index", new QFilter[0], "index desc")) {
            Row next = null;
            if (dataSet.hasNext()) {
                next = dataSet.next();
            }
            // An empty table or a null index starts from 0, giving 1 for the first group.
            Integer maxIndex = 0;
            if (next != null && next.getInteger("index") != null) {
                maxIndex = next.getInteger("index");
            }
            int index = ++maxIndex;
            // Example: with max 100 and largest stored index 100, index becomes 101, which is not
            // below max, so 100 is used.
            if (max.compareTo(BigDecimal.valueOf(index)) <= 0) {
                index = max.intValue();
            }
            getModel().setValue("index", index);
            // Clearing the biz-changed flag keeps the default index alone from marking the new
            // record as modified.
            getModel().getDataEntity().getDataEntityState().setBizChanged(false);
        }
    }

}
