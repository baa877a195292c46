/*
 * Batch import plugin for app groups that hides two update-mode radio fields on the import form
 * before the standard context setup runs. The form view is read by reflection from the
 * ImportContext's "view" field.
 */
package kd.hrmp.hrobs.formplugin.workbench.appinfo;

import java.lang.reflect.Field;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.ReflectionUtils;

@SuppressWarnings("deprecation")
public class WbAppGroupImportPlugin extends BatchImportPlugin {

    private static final Log LOGGER = LogFactory.getLog(WbAppGroupImportPlugin.class);

    @Override
    public BatchImportPlugin setContext(RequestContext rc, ImportContext ctx, List<String> startArgs) {
        try {
            // getDeclaredField only finds a field declared on ctx's runtime class itself; if it is
            // missing or unreadable, the error is logged and the fields stay visible.
            Field viewField = ctx.getClass().getDeclaredField("view");
            ReflectionUtils.makeAccessible(viewField);
            IFormView formView = (IFormView)viewField.get(ctx);
            //隐藏更新模式
            formView.setVisible(Boolean.FALSE, "radiofield1", "radiofield2");
        } catch (NoSuchFieldException | IllegalAccessException e) {
            LOGGER.error(e.getMessage());
        }
        // Base setup always runs, whether or not hiding succeeded.
        return super.setContext(rc, ctx, startArgs);
    }

}
