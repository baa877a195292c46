/*
 * Edits a list of custom parameter name/value pairs in the entryentity grid and returns them to
 * the page that opened this form. afterCreateNewData fills rows from a JSON map passed in the
 * params_tag custom parameter, and afterBindData then selects the last row. beforeDoOperation
 * limits the grid to 99 rows. Confirming with donothing_btnok runs returnData, which calls
 * validate and either shows its message or sends the pairs to the parent and closes the form.
 */
package kd.hrmp.hrobs.formplugin.workbench.appinfo;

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

/**
 * @Description: 自定义应用参数编辑页面插件
 */
public final class WbCustomParamsFormPlugin extends AbstractFormPlugin {

    @Override /** 操作执行后：确定时校验并回传数据 **/
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        final String operateKey = args.getOperateKey();
        // Only this operation key, matched ignoring case, triggers validation and return; other
        // operations get only the base handling.
        if ("donothing_btnok".equalsIgnoreCase(operateKey)) {
            returnData();
        }
    }

    @Override /** 操作执行前：新增行时校验参数个数上限 **/
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate source = (AbstractOperate)args.getSource();
        if("newentry".equals(source.getOperateKey())){
            int entryRowCount = this.getModel().getEntryRowCount("entryentity");
            // The count is taken before the new row exists, so a grid with 98 rows may still add
            // one and the grid stops at 99; cancelling blocks the newentry operation entirely.
            if (entryRowCount >= 99) {
                this.getView().showTipNotification(ResManager.loadKDString("已达到应用参数个数上限%s个，无法继续新增。", "WbCustomParamsPlugin_0", "hrmp-hrobs-formplugin", new Object[]{99}));
                args.setCancel(true);
            }
        }
    }

    /**
     * 校验参数是否合法，参数名、参数值不能为空，参数名不能重复
     */
    private String validate(final DynamicObjectCollection params) {
        // Stays null when every row passes or the collection is empty; each failing row overwrites
        // it, so the message returned belongs to the last failing row checked.
        String validateResult = null;
        if (CollectionUtils.isNotEmpty(params)) {
            List<String> names = new ArrayList<>(params.size());
            // names collects the names of rows already checked, in row order, including empty
            // ones.
            for (int i = 0, index; i < params.size(); i++) {
                DynamicObject dynamicObject = params.get(i);
                String name = dynamicObject.getString("paramname");
                String value = dynamicObject.getString("paramvalue");
                int row = i + 1;
                // The lookup runs before the current name is added, so it finds only an earlier
                // row with the same name; for names A, B, A the third row gets index 0 and a
                // duplicate message.
                index = names.indexOf(name);
                // 校验参数名、参数值 不能为空
                if (StringUtils.isEmpty(name) && StringUtils.isEmpty(value)) {
                    validateResult = String.format(
                            ResManager.loadKDString("参数名、参数值不能为空。",
                                    "WbCustomParamsPlugin_1", "hrmp-hrobs-formplugin")
                            , row);
                    // 校验参数名不能为空
                } else if (StringUtils.isEmpty(name)) {
                    validateResult = String.format(
                            ResManager.loadKDString("参数名不能为空。",
                                    "WbCustomParamsPlugin_2", "hrmp-hrobs-formplugin")
                            , row);
                    // 校验参数值不能为空
                } else if (StringUtils.isEmpty(value)) {
                    validateResult = String.format(
                            ResManager.loadKDString("参数值不能为空。",
                                    "WbCustomParamsPlugin_3", "hrmp-hrobs-formplugin")
                            , row);
                    // 校验第一个字符是英文，标识符由所有大小写英文、数字和下划线组成
                } else if (!name.matches("^[A-Za-z][A-Za-z0-9_]*$")) {
                    // Example: user_id passes, while 1id or user-id fail, because the first
                    // character must be a letter and only letters, digits and underscores may
                    // follow.
                    validateResult = String.format(
                            ResManager.loadKDString("参数名只能包含字母、数字、下划线且必须以字母开头，请重新输入。",
                                    "WbCustomParamsPlugin_4", "hrmp-hrobs-formplugin")
                            , row);
                }
                // 校验参数名不能重复
                if (index > -1) {
                    // This check is independent of the chain above, so a duplicate name replaces
                    // any empty-value or format message already set for the same row.
                    validateResult = String.format(ResManager.loadKDString("参数名：%s重复，请重新输入。",
                            "WbCustomParamsPlugin_5", "hrmp-hrobs-formplugin"), name);
                }
                names.add(name);
            }
        }
        return validateResult;
    }

    @Override /** 新建数据后加载传入的参数数据 **/
    public void afterCreateNewData(EventObject e) {
        // The caller passes the existing parameters as a JSON object string under params_tag; a
        // blank or missing value leaves the map empty.
        String originalParameter = this.getView().getFormShowParameter().getCustomParam("params_tag");

        // 接收 JSON 格式的参数串，如 {A=1,B=2}
        Map<String, Object> map = new LinkedHashMap<>(16);
        if (StringUtils.isNotBlank(originalParameter)) {
            // Deserializing into LinkedHashMap keeps the key order of the JSON, so grid rows
            // appear in the same order as the caller's keys.
            map = SerializationUtils.fromJsonString(originalParameter, LinkedHashMap.class);
        }

        if (map != null && map.size() > 0) {
            // All rows are created first so setValue can address them by index 0 to size-1 in
            // iteration order; for {A=1,B=2}, row 0 gets A and 1 and row 1 gets B and 2.
            this.getModel().batchCreateNewEntryRow("entryentity",map.size());

            int index = 0;
            Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                this.getModel().setValue("paramname", entry.getKey(),index);
                this.getModel().setValue("paramvalue", entry.getValue(),index);
                index++;
            }
        } else {
            // With nothing passed in, one empty row is still created so the user has a row to type
            // into.
            this.getModel().createNewEntryRow("entryentity");
        }

        // In view status the cancel button is made visible.
        if(this.getView().getFormShowParameter().getStatus().equals(OperationStatus.VIEW)){
            this.getView().setVisible(true, new String[]{"cancel"});
        }
    }


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        int rowCount = this.getModel().getEntryRowCount("entryentity");
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        // Selects the last row, for example index 2 when three parameters were loaded.
        entryGrid.selectRows(rowCount - 1, true);
    }

    /**
     * 校验数据，并且 回传数据
     */
    private void returnData() {
        DynamicObjectCollection dynamicObjects = this.getModel().getEntryEntity("entryentity");

        // A non-null tip stops the return, so the form stays open for the user to correct the
        // rows.
        String tip = validate(dynamicObjects);
        if (tip != null) {
            this.getView().showTipNotification(tip);
        } else {
            // 返回前端页面的数据
            // 参数名、参数值 配对
            Map<String, Object> map = new LinkedHashMap<>(16);
            Map<String, String> dataMap = new LinkedHashMap<>(16);
            // The parent receives a map with ensureflag true and returndata holding the
            // name-to-value pairs in grid row order.
            map.put("ensureflag", Boolean.TRUE);
            map.put("returndata", dataMap);

            // 获取当前录入 参数名、参数值
            for (DynamicObject dynamicObject : dynamicObjects) {
                // validate has already rejected empty names and values, so trimming only drops
                // surrounding spaces, for example a value of " 5 " becomes "5"; names that match
                // the pattern contain no spaces.
                String paramName = dynamicObject.getString("paramname").trim();
                String paramValue = dynamicObject.getString("paramvalue").trim();

                // 校验完成之后回传数据
                dataMap.put(paramName, paramValue);
            }
            this.getView().returnDataToParent(map);
            this.getView().close();
        }
    }
}
