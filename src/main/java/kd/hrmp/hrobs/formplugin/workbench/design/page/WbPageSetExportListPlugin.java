/*
 * Handles two list operations after the platform has run them. Export builds a file name from the
 * selected rows and today's date, collects the rows' primary keys as strings and passes both to
 * WbPreSqlHelper to write the file. Import opens the hrobs_importpageset form as a modal dialog.
 */
package kd.hrmp.hrobs.formplugin.workbench.design.page;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.hrmp.hrobs.business.workbench.engine.utils.WbPreSqlHelper;

/**
 * description: 工作台页面配置导入导出列表插件
 **/
public final class WbPageSetExportListPlugin extends AbstractListPlugin {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        AbstractOperate op = (AbstractOperate)args.getSource();
        String operateKey = op.getOperateKey();
        // The two checks are separate ifs, but the keys differ, so at most one branch runs per
        // operation.
        if ("exportconfigsql".equals(operateKey)) {
            exportConfigFile();
        }
        if ("importconfigsql".equals(operateKey)) {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("hrobs_importpageset");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(showParameter);
        }
    }

    void exportConfigFile() {
        ListSelectedRowCollection selectedRows = ((IListView)this.getView()).getSelectedRows();
        // With nothing selected, no file is generated and no message is shown.
        if (selectedRows.isEmpty()) {
            return;
        }
        String fileName = "";
        String now = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date());
        // With one row the name is built from that row's name and the date. With several rows only
        // the first row's name appears, along with the row count. For example, three rows starting
        // with X give X, the count 3 and the yyyy-MM-dd date.
        if (selectedRows.size() == 1) {
            ListSelectedRow row = selectedRows.get(0);
            fileName = ResManager.loadKDString("%1$s配置导出%2$s", "WbPageSetExportListPlugin_0", "hrmp-hrobs-formplugin", new Object[] {row.getName(), now });
        } else {
            ListSelectedRow row = selectedRows.get(0);
            fileName = ResManager.loadKDString("%1$s等%2$s个页面配置导出%3$s", "WbPageSetExportListPlugin_1", "hrmp-hrobs-formplugin", new Object[] {row.getName(), selectedRows.size(), now });
        }
        // The selection is read again from the view rather than reusing selectedRows. Null entries
        // are dropped before each primary key is converted with String.valueOf.
        List<String> idList = ((IListView)this.getView()).getSelectedRows().stream().filter(Objects::nonNull).map((row) -> {
            return String.valueOf(row.getPrimaryKeyValue());
        }).collect(Collectors.toList());
        WbPreSqlHelper wbPreSQLHelper = new WbPreSqlHelper();
        // The plugin instance is passed together with the id list and the file name built above.
        wbPreSQLHelper.generateWbPagePreSQLFile(this, idList, fileName);
    }

}
