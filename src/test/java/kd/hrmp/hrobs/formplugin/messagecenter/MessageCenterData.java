package kd.hrmp.hrobs.formplugin.messagecenter;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;
import kd.hrmp.hrobs.formplugin.portal.MessageCenterCommonPlugin;
import kd.hrmp.hrobs.formplugin.portal.MobMessageCenterCommonPlugin;

/**
 * The message centre's seed data (src/test/resources/messagecenter.json): card 34 with its processes, the workflow
 * tasks and applications; user 100 logged in.
 */
public final class MessageCenterData {

    public static final String CHANGED_TIP = "tip: 数据可能已变更，正在刷新，请稍候。";

    private MessageCenterData() {
    }

    public static void load() {
        Host.reset();
        Store.loadFile(Path.of("src/test/resources/messagecenter.json"));
        Host.login(100L, "zhangsan");
    }

    /** The PC message centre of card 34, opened on the tab of the process type. */
    public static FormView openPc(String selectProcessType) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrobs_pc_messagecenter");
        return open(parameter, selectProcessType, new MessageCenterCommonPlugin());
    }

    /** The mobile message centre of card 34, opened on the tab of the process type. */
    public static FormView openMobile(String selectProcessType) {
        FormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId("hrobs_mob_messagecenter");
        return open(parameter, selectProcessType, new MobMessageCenterCommonPlugin());
    }

    private static FormView open(FormShowParameter parameter, String selectProcessType, kd.bos.form.plugin.AbstractFormPlugin plugin) {
        parameter.setCustomParam("cardId", 34L);
        parameter.setCustomParam("selectProcessType", selectProcessType);
        return Host.open(parameter, plugin);
    }

    public static List<Object> ids(ListView view) {
        return view.rows().stream().map(row -> row.getPkValue()).collect(Collectors.toList());
    }
}
