/*
 * Lets the user edit an ordered list of custom parameter name/value pairs in the grid
 * "entryentity" and hand them back to the parent form. The grid is filled from a JSON object
 * passed in the "params_tag" custom parameter. New rows are capped at 99. On the "donothing_btnok"
 * operation the rows are validated, and either a tip is shown or the rows are returned to the
 * parent as an ordered map and the form closes.
 */
package kd.hrmp.hrobs.formplugin.appconfig;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.CollectionUtils;

public final class CustomParamsPlugin extends AbstractFormPlugin {


    /**
     * A name must start with an ASCII letter and may continue with letters, digits and
     * underscores; for example "a_1" passes, while "1a" and "a-b" fail.
     */
    public static final String NAME_REGEX = "^[A-Za-z][A-Za-z0-9_]*$";



    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs args) {

        super.afterDoOperation(args);

        final String operateKey = args.getOperateKey();

        // The match ignores case. Only this operation triggers validation and return; any other
        // operation key is ignored here.
        if ("donothing_btnok".equalsIgnoreCase(operateKey)) {
            this.returnData();
        }
    }

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {

        super.beforeDoOperation(args);

        final AbstractOperate source = (AbstractOperate) args.getSource();
        if ("newentry".equals(source.getOperateKey())) {
            // 行数
            final int entryRowCount = this.getModel().getEntryRowCount("entryentity");

            // The count is taken before the new row exists, so at 99 rows the 100th is refused and
            // the operation is cancelled.
            if (entryRowCount >= 99) {
                this.getView()
                        .showTipNotification(
                                ResManager.loadKDString("已达到应用参数个数上限%s个，无法继续新增。", "CustomParamsPlugin_4",
                                        "hrmp-hrobs-formplugin", 99));
                args.setCancel(true);
            }


        }
    }

    /**
     * Returns null when every row passes, including when there are no rows; otherwise it returns a
     * localized message.
     */
    private String validate(final DynamicObjectCollection params) {

        String validateResult = null;

        if (CollectionUtils.isNotEmpty(params)) {

            // 数量
            final int size = params.size();

            final List<String> names = new ArrayList<>(size);
            String name;
            String value;
            for (int i = 0; i < params.size(); i++) {
                final DynamicObject dynamicObject = params.get(i);
                name = dynamicObject.getString("paramname");
                value = dynamicObject.getString("paramvalue");
                int row = i + 1;
                // The lookup runs before the current name is added to the list, so it only finds
                // earlier rows. For names a, b, a, the third row gets index 0 and is reported as a
                // duplicate.
                final int index = names.indexOf(name);
                // Only one branch of this chain runs per row, checked in the order shown: both
                // name and value empty, name empty, value empty, then the name pattern.
                if (StringUtils.isEmpty(name) && StringUtils.isEmpty(value)) {
                    validateResult =
                            String.format(
                                    ResManager.loadKDString("参数名、参数值不能为空。", "CustomParamsPlugin_3",
                                            "hrmp-hrobs-formplugin"),
                                    row);
                } else if (StringUtils.isEmpty(name)) {
                    validateResult =
                            String.format(ResManager.loadKDString("参数名不能为空。", "CustomParamsPlugin_2",
                                    "hrmp-hrobs-formplugin"), row);
                } else if (StringUtils.isEmpty(value)) {
                    validateResult =
                            String.format(ResManager.loadKDString("参数值不能为空。", "CustomParamsPlugin_5",
                                    "hrmp-hrobs-formplugin"), row);
                } else if (!name.matches(NAME_REGEX)) {
                    validateResult =
                            String.format(ResManager.loadKDString("参数名只能包含字母、数字、下划线且必须以字母开头，请重新输入。",
                                    "CustomParamsPlugin_0", "hrmp-hrobs-formplugin"), row);

                }
                // The duplicate test is separate from the chain above, so for a row with a
                // repeated name it replaces any message that row just set.
                if (index > -1) {
                    validateResult = String.format(
                            ResManager.loadKDString("参数名：%s重复，请重新输入。", "CustomParamsPlugin_1",
                                    "hrmp-hrobs-formplugin"),
                            name);
                }
                // Every name is recorded, empty ones included, so the duplicate check also applies
                // to repeated empty names.
                names.add(name);

            }
        }

        return validateResult;
    }

    @Override
    public void afterCreateNewData(final EventObject e) {

        // The tag is expected to be a JSON object. Parsing it into a LinkedHashMap keeps the key
        // order, which becomes the row order.
        final String tag = this.getView().getFormShowParameter().getCustomParam("params_tag");

        Map<String, Object> map = new LinkedHashMap<>(16);
        if (StringUtils.isNotBlank(tag)) {
            map = SerializationUtils.fromJsonString(tag, LinkedHashMap.class);
        }
        if (map != null && map.size() > 0) {
            // All rows are created in one batch and then filled by position in map iteration
            // order; for {"a":"1","b":"2"}, row 0 gets a/1 and row 1 gets b/2.
            this.getModel().batchCreateNewEntryRow("entryentity", map.size());

            int i = 0;
            final Iterator<Map.Entry<String, Object>> entries = map.entrySet().iterator();
            while (entries.hasNext()) {
                final Map.Entry<String, Object> entry = entries.next();
                this.getModel().setValue("paramname", entry.getKey(), i);
                this.getModel().setValue("paramvalue", entry.getValue(), i);
                i++;
            }
        } else {
            // A missing, blank or empty tag leaves one blank row to type into.
            this.getModel().createNewEntryRow("entryentity");
        }

        if (this.getView().getFormShowParameter().getStatus().equals(OperationStatus.VIEW)) {
            this.getView().setVisible(Boolean.TRUE, "cancel");
        }

    }

    @Override
    public void afterBindData(final EventObject e) {

        super.afterBindData(e);

        final int rowCount = this.getModel().getEntryRowCount("entryentity");
        final EntryGrid entryGrid = this.getView().getControl("entryentity");

        // Selects the last row; after loading, this is the final pair from the tag.
        entryGrid.selectRows(rowCount - 1, true);
    }

    private void returnData() {

        final DynamicObjectCollection dynamicObjects = this.getModel().getEntryEntity("entryentity");

        final String tip = this.validate(dynamicObjects);
        if (tip != null) {
            this.getView().showTipNotification(tip);
        } else {
            final Map<String, Object> map = new LinkedHashMap<>(16);
            for (final DynamicObject dynamicObject : dynamicObjects) {

                // Trimming here is safe from nulls because validate has already rejected empty
                // names and values.
                final String paramName = dynamicObject.getString("paramname").trim();
                final String paramValue = dynamicObject.getString("paramvalue").trim();

                map.put(paramName, paramValue);
            }
            // The parent receives the map in row order, and the form closes only after a
            // successful return.
            this.getView().returnDataToParent(map);
            this.getView().close();
        }


    }
}
