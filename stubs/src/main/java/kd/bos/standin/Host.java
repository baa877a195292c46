// Stand-in for the platform: the host's part. It sets the user, opens forms and lists with their plug-ins, and keeps the open views.
package kd.bos.standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mutex.DataMutex;
import kd.bos.report.ReportShowParameter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.service.query.es.storage.EsStorageFactory;

public final class Host {

    private static final Map<String, FormView> VIEWS = new HashMap<>();
    private static int pages;

    private Host() {
    }

    /** Empties the store, closes every view and logs the user out. */
    public static void reset() {
        Store.clear();
        EsStorageFactory.clear();
        VIEWS.clear();
        DataMutex.clear();
        RequestContext.set(new RequestContext());
    }

    public static void login(long userId, String userName) {
        RequestContext.get().setCurrUserId(userId);
        RequestContext.get().setUserName(userName);
    }

    public static FormView openForm(String formId, OperationStatus status, AbstractFormPlugin... plugins) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setStatus(status);
        return open(parameter, plugins);
    }

    public static FormView openBill(String formId, Object pkId, OperationStatus status, AbstractFormPlugin... plugins) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        parameter.setStatus(status);
        return open(parameter, plugins);
    }

    public static ListView openList(String billFormId, AbstractListPlugin... plugins) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId(billFormId);
        return (ListView) open(parameter, plugins);
    }

    /** Opens a form, or a list for a list parameter; a child names its parent by the parent page id. */
    public static FormView open(FormShowParameter parameter, AbstractFormPlugin... plugins) {
        if (parameter.getPageId() == null) {
            parameter.setPageId(newPageId());
        }
        // custom params reach the form as the client sends them, as JSON: a list arrives as a JSONArray
        parameter.setCustomParams((JSONObject) JSON.toJSON(parameter.getCustomParams()));
        FormView view = parameter instanceof ListShowParameter
                ? new ListView((ListShowParameter) parameter, Arrays.stream(plugins).map(AbstractListPlugin.class::cast).collect(Collectors.toList()))
                : parameter instanceof MobileFormShowParameter ? new MobileFormView(parameter, Arrays.asList(plugins))
                : parameter instanceof ReportShowParameter ? new ReportView((ReportShowParameter) parameter, Arrays.asList(plugins))
                : new FormView(parameter, parameter.getFormId(), Arrays.asList(plugins));
        VIEWS.put(parameter.getPageId(), view);
        if (!view.open()) {
            VIEWS.remove(parameter.getPageId());
        }
        return view;
    }

    /** The open view of a page; null when there is none. */
    public static FormView view(String pageId) {
        return pageId == null ? null : VIEWS.get(pageId);
    }

    static String newPageId() {
        return "page" + ++pages;
    }

    /** The scheduler runs a task for the current user, with the parameters of its schedule. */
    public static void runTask(AbstractTask task, Map<String, Object> params) {
        task.execute(RequestContext.get(), params);
    }

    /** The open lists of a page's children that are shown inside a control of it (open style target key). */
    static List<ListView> listsShownIn(String pageId, String key) {
        return VIEWS.values().stream().filter(view -> view instanceof ListView && pageId.equals(view.getFormShowParameter().getParentPageId())
                && key.equals(view.getFormShowParameter().getOpenStyle().getTargetKey())).map(ListView.class::cast).collect(Collectors.toList());
    }
}
