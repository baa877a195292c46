/*
 * Fills the portal form from a page chosen in the bindpage F7 picker. It copies the page's number
 * and name, and looks up the page's business app in bos_entityobject by that number. Listeners are
 * attached to both bizapp and bindpage, but only a bindpage selection changes the model.
 */
package kd.hrmp.hrobs.formplugin.workbench.design;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class WbBelongPortalFormPlugin extends AbstractFormPlugin implements AfterF7SelectListener {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Either control may be missing from the layout; the null checks keep registration from
        // failing in that case.
        BasedataEdit bizAppEdit = (BasedataEdit)this.getView().getControl("bizapp");
        BasedataEdit bindPageEdit = (BasedataEdit)this.getView().getControl("bindpage");
        if (bizAppEdit != null) {
            bizAppEdit.addAfterF7SelectListener(this);
        }
        if (bindPageEdit != null){
            bindPageEdit.addAfterF7SelectListener(this);
        }
    }

    @Override
    public void afterF7Select(AfterF7SelectEvent evt) {
        // Both F7 fields send their events here, and the control key tells them apart.
        Control sourceCtl = (Control) evt.getSource();

        final String fieldKey = sourceCtl.getKey();
        //填充模型code、名称、应用
        if ("bindpage".equals(fieldKey)){
            // The selection is already in the data entity when this event fires, so the chosen
            // page is read from it.
            DynamicObject page = this.getModel().getDataEntity().getDynamicObject("bindpage");
            if (null !=page){
                this.getModel().setValue("number",page.getString("number"));
                this.getModel().setValue("name",page.getString("name"));
                this.getModel().setValue("bizapp",getBizAppId(page.getString("number")));
                // Resets the changed flag after the programmatic setValue calls, so filling these
                // fields does not by itself mark the form as modified.
                this.getModel().setDataChanged(false);
            }else{
                // Clearing the page empties only bizapp, and number and name keep their last
                // values.
                this.getModel().setValue("bizapp",null);
            }
        }
    }

    /**
     * Finds the entity object whose number equals the page number and returns its bizappid.id as a
     * string.
     */
    private String getBizAppId(String number){
        QFilter qFilter = new QFilter("number", "=", number);
        DynamicObject entityObject = QueryServiceHelper.queryOne("bos_entityobject", "id,bizappid.id", new QFilter[]{qFilter});
        return entityObject.getString("bizappid.id");

    }
}
