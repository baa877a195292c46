// Stand-in for the platform: an open form, bill or base data view; it records what the plug-ins do.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.upload.UploadOption;

public class FormView implements IBillView {

    protected final FormShowParameter parameter;
    protected final List<AbstractFormPlugin> plugins;
    protected final Metadata metadata;
    private final AbstractFormDataModel model;
    private final PageCache pageCache = new PageCache();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Map<String, Object>> states = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> openedUrls = new ArrayList<>();
    private ConfirmCallBackListener pendingConfirm;
    private BillOperationStatus billStatus;
    private Object returnData;
    private boolean closed;

    public FormView(FormShowParameter parameter, String metadataFormId, List<? extends AbstractFormPlugin> plugins) {
        this.parameter = parameter;
        this.plugins = new ArrayList<>(plugins);
        this.metadata = Metadata.of(metadataFormId);
        DynamicObject empty = new DynamicObject(new DynamicObjectType(this.metadata.entity()));
        this.model = new AbstractFormDataModel(this.metadata, empty, args -> fire(plugin -> plugin.propertyChanged(args)));
        this.model.setBeforeChangeListener(args -> fire(plugin -> plugin.beforePropertyChanged(args)));
        OperationStatus status = parameter.getStatus();
        this.billStatus = status == null ? null : BillOperationStatus.valueOf(status.name());
        this.plugins.forEach(plugin -> plugin.setView(this));
    }

    /** Host side: runs an event on every plug-in, in order. */
    public void fire(Consumer<AbstractFormPlugin> event) {
        this.plugins.forEach(event);
    }

    /** Host side: the state of a control (visible, enable, url, text, ...), kept by key. */
    public static Map<String, Object> state(IFormView view, String key) {
        return ((FormView) view).states.computeIfAbsent(key, k -> new HashMap<>());
    }

    public Map<String, Object> state(String key) {
        return state(this, key);
    }

    /** Host side: "tip: text", "error: text", "success: text", "message: text", "confirm: text", "cancel: text". */
    public List<String> messages() {
        return this.messages;
    }

    public void record(String kind, String text) {
        this.messages.add(kind + ": " + text);
    }

    /** Host side: the parameters of the forms this view showed, oldest first. */
    public List<FormShowParameter> shownForms() {
        return this.shownForms;
    }

    public List<String> openedUrls() {
        return this.openedUrls;
    }

    public boolean isClosed() {
        return this.closed;
    }

    public Object returnedData() {
        return this.returnData;
    }

    /** Host side: the user clicks a control. */
    public void click(String key) {
        getControl(key).click();
    }

    /** Host side: the last shown form with this id closes and returns its data. */
    public void closeChild(String formId, Object data) {
        for (int i = this.shownForms.size() - 1; i >= 0; i--) {
            if (formId.equals(this.shownForms.get(i).getFormId())) {
                closedCallBack(this.shownForms.get(i).getCloseCallBack(), data);
                return;
            }
        }
        throw new IllegalStateException("no child form " + formId + " was shown");
    }

    void closedCallBack(CloseCallBack callBack, Object data) {
        if (callBack == null) {
            return;
        }
        ClosedCallBackEvent event = new ClosedCallBackEvent(this, callBack.getActionId(), data);
        for (AbstractFormPlugin plugin : this.plugins) {
            if (plugin == callBack.getPlugin() || callBack.getPlugin() == null && plugin.getClass().getName().equals(callBack.getClassName())) {
                plugin.closedCallBack(event);
            }
        }
    }

    /** Host side: the user answers the open confirm box. */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = this.pendingConfirm;
        this.pendingConfirm = null;
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(this, listener.getCallBackId(), result);
        for (AbstractFormPlugin plugin : this.plugins) {
            if (listener.getPlugin() == null || plugin == listener.getPlugin()) {
                plugin.confirmCallBack(event);
            }
        }
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return this.parameter;
    }

    @Override
    public String getPageId() {
        return this.parameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return this.metadata.entity();
    }

    @Override
    public IDataModel getModel() {
        return this.model;
    }

    @Override
    public IPageCache getPageCache() {
        return this.pageCache;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = this.controls.get(key);
        if (control == null) {
            OnGetControlArgs args = new OnGetControlArgs(this, key);
            fire(plugin -> plugin.onGetControl(args));
            control = args.getControl() == null ? this.metadata.newControl(key) : args.getControl();
            if (control.getKey() == null) {
                control.setKey(key);
            }
            control.setView(this);
            this.controls.put(key, control);
        }
        return (T) control;
    }

    @Override
    public IFormView getParentView() {
        return Host.view(this.parameter.getParentPageId());
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return Host.view(pageId);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            state(key).put("visible", visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            state(key).put("enable", enable);
        }
    }

    @Override
    public void updateView() {
        // the stand-in has no client to push values to
    }

    /** The stand-in has no client to push values to; the lists shown inside the control read their rows again. */
    @Override
    public void updateView(String key) {
        Host.listsShownIn(getPageId(), key).forEach(ListView::refresh);
    }

    @Override
    public void updateView(String key, int rowIndex) {
        // the stand-in has no client to push values to
    }

    @Override
    public void showTipNotification(String message) {
        record("tip", message);
    }

    @Override
    public void showErrorNotification(String message) {
        record("error", message);
    }

    @Override
    public void showSuccessNotification(String message) {
        record("success", message);
    }

    @Override
    public void showMessage(String message) {
        record("message", message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        record("confirm", message);
        this.pendingConfirm = listener;
    }

    @Override
    public void showForm(FormShowParameter child) {
        if (child.getParentPageId() == null) {
            child.setParentPageId(getPageId());
            child.setParentFormId(this.parameter.getFormId());
        }
        if (child.getAppId() == null) {
            child.setAppId(this.parameter.getAppId());
        }
        if (child.getPageId() == null) {
            child.setPageId(Host.newPageId());
        }
        this.shownForms.add(child);
    }

    @Override
    public void openUrl(String url) {
        this.openedUrls.add(url);
    }

    /** beforeDoOperation, the operation on the store unless a plug-in cancels it, then afterDoOperation. */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    /** save and delete write the store (a save needs a value in each required field), an entry delete drops the grid's selected rows; any other operation does nothing there. */
    protected void runOperation(String operateKey) {
        DynamicObject data = this.model.getDataEntity();
        if ("save".equals(operateKey)) {
            this.metadata.required().stream().filter(field -> data.get(field) == null || "".equals(data.get(field))).findFirst().ifPresent(field -> {
                throw new KDBizException("the field " + field + " needs a value");
            });
            data.set("id", Store.save(this.metadata.entity(), data).getPkValue());
            this.model.setDataChanged(false);
        } else if ("delete".equals(operateKey)) {
            Store.delete(this.metadata.entity(), data.getPkValue());
        } else if ("deleteentry".equals(this.metadata.operation(operateKey).getString("type"))) {
            String entry = this.metadata.operation(operateKey).getString("entry");
            this.model.deleteEntryRows(entry, this.<EntryGrid>getControl(entry).getSelectRows());
        } else if ("newentry".equals(operateKey)) {
            this.model.createNewEntryRow(this.metadata.firstEntry());
        } else if ("newentry".equals(this.metadata.operation(operateKey).getString("type"))) {
            String entry = this.metadata.operation(operateKey).getString("entry");
            this.model.setEntryCurrentRowIndex(entry, this.model.createNewEntryRow(entry));
        }
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    /** The parent hears the close through the callback it gave, with the data returned to it. */
    @Override
    public void close() {
        BeforeClosedEvent beforeClosed = new BeforeClosedEvent(this);
        fire(plugin -> plugin.beforeClosed(beforeClosed));
        if (beforeClosed.isCancel()) {
            return;
        }
        this.closed = true;
        IFormView parent = getParentView();
        if (parent != null) {
            ((FormView) parent).closedCallBack(this.parameter.getCloseCallBack(), this.returnData);
        }
    }

    @Override
    public void sendFormAction(IFormView view) {
        // the stand-in has no client to send actions to
    }

    @Override
    public void setBillStatus(BillOperationStatus status) {
        this.billStatus = status;
    }

    /** Host side: the status the bill is in. */
    public BillOperationStatus getBillStatus() {
        return this.billStatus;
    }

    /** Host side: opens the view in the platform's order of events; false when a plug-in cancels the open. */
    boolean open() {
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(this.parameter);
        fire(plugin -> plugin.preOpenForm(preOpen));
        if (preOpen.isCancel()) {
            record("cancel", preOpen.getCancelMessage());
            return false;
        }
        LoadCustomControlMetasArgs metas = new LoadCustomControlMetasArgs(this.parameter);
        fire(plugin -> plugin.loadCustomControlMetas(metas));
        this.controlMetas = metas.getItems();
        fire(AbstractFormPlugin::initialize);
        fire(plugin -> plugin.registerListener(new EventObject(this)));
        loadData();
        fire(plugin -> plugin.beforeBindData(new EventObject(this)));
        fire(plugin -> plugin.afterBindData(new EventObject(this)));
        bound();
        return true;
    }

    /** What a view does once its data is bound; a list queries its rows here. */
    protected void bound() {
    }

    /** A bill with a primary key loads its record; any other form starts a new one. */
    protected void loadData() {
        Object pkId = this.parameter instanceof BillShowParameter ? ((BillShowParameter) this.parameter).getPkId() : null;
        if (pkId != null) {
            DynamicObject stored = Store.find(this.metadata.entity(), pkId);
            if (stored == null) {
                throw new IllegalStateException(this.metadata.entity() + " has no record " + pkId);
            }
            this.model.setDataEntity(Store.copy(stored));
        } else {
            this.metadata.defaults().forEach(this.model.getDataEntity()::set);
            fire(plugin -> plugin.afterCreateNewData(new EventObject(this.model)));
        }
    }

    /** Host side: the metadata of the form. */
    public Metadata metadata() {
        return this.metadata;
    }

    private List<Map<String, Object>> controlMetas = new ArrayList<>();

    /** Host side: the runtime controls the plug-ins added while the form loaded ({id, items}). */
    public List<Map<String, Object>> controlMetas() {
        return this.controlMetas;
    }

    /** Host side: the user selects a page of the portal's main tab; the plug-ins that hear tab selection are told. */
    public void selectMainTab(String tabKey) {
        TabSelectEvent event = new TabSelectEvent(this, tabKey);
        fire(plugin -> {
            if (plugin instanceof TabSelectListener) {
                ((TabSelectListener) plugin).tabSelected(event);
            }
        });
    }

    /** The client proxy keeps each field property it sends in that control's state. */
    @Override
    public Object getService(Class<?> serviceType) {
        return serviceType == IClientViewProxy.class ? (IClientViewProxy) (key, property, value) -> state(key).put(property, value) : null;
    }

    @Override
    public void cacheFormShowParameter() {
        // the stand-in keeps the one show parameter for the life of the view
    }

    @Override
    public void showOperationResult(OperationResult result) {
        record(result.isSuccess() ? "success" : "error", result.getMessage());
    }

    @Override
    public IFormView getParentViewNoPlugin() {
        return getParentView();
    }

    /** The changed properties of the control are kept in its state. */
    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        state(key).putAll(metadata);
    }

    /** The form's title is kept in the state of the form's own id ("text"). */
    @Override
    public void setFormTitle(LocaleString title) {
        state(this.parameter.getFormId()).put("text", title.toString());
    }

    /** Whether the form shows its loading mask is kept in the state of the form's own id ("loading"). */
    @Override
    public void showLoading(LocaleString tip) {
        state(this.parameter.getFormId()).put("loading", true);
    }

    @Override
    public void hideLoading() {
        state(this.parameter.getFormId()).put("loading", false);
    }

    /** Host side: the user copies the record the form shows; the form then shows a new record with its values. */
    public void copy() {
        DynamicObject copy = Store.copy(this.model.getDataEntity());
        copy.set("id", null);
        this.model.setDataEntity(copy);
        this.parameter.setStatus(OperationStatus.ADDNEW);
        this.billStatus = BillOperationStatus.ADDNEW;
        fire(plugin -> plugin.afterCopyData(new EventObject(this.model)));
        fire(plugin -> plugin.beforeBindData(new EventObject(this)));
        fire(plugin -> plugin.afterBindData(new EventObject(this)));
    }

    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        FormOperate operate = new FormOperate(operateKey, option);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire(plugin -> plugin.beforeDoOperation(before));
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            result.setSuccess(false);
            return result;
        }
        OperationResult done = runOperation(operateKey, operate.getOption());
        fire(plugin -> plugin.afterDoOperation(new AfterDoOperationEventArgs(operate, operateKey, done)));
        return done;
    }

    /** The records an operation's server plug-in runs on: the form's own. */
    protected DynamicObject[] operationData() {
        return new DynamicObject[] {this.model.getDataEntity()};
    }

    /** The stand-in serves every page from one application. */
    @Override
    public String getServiceAppId(String pageId) {
        return "bos";
    }

    /** Recorded as "confirm: message", with the detail on a line of its own. */
    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType, ConfirmCallBackListener listener,
            Map<Integer, String> buttonNames) {
        record("confirm", message + "\n" + detail);
        this.pendingConfirm = listener;
    }

    /**
     * The operation on the view, then its server plug-in (named in the metadata) on the view's records as they were before it, with
     * the operation's option; a business error in either gives an unsuccessful result with its message.
     */
    private OperationResult runOperation(String operateKey, OperateOption option) {
        try {
            DynamicObject[] data = operationData();
            runOperation(operateKey);
            return OperationServiceHelper.executeOperate(operateKey, getEntityId(), data, option);
        } catch (KDBizException e) {
            OperationResult failed = new OperationResult();
            failed.setSuccess(false);
            failed.setMessage(e.getMessage());
            return failed;
        }
    }

    /** The upload dialog the form opened is kept in the state of the control that hears the upload ("upload"). */
    @Override
    public void showUpload(UploadOption option, String key) {
        state(key).put("upload", option);
    }

    /** A field locked or unlocked in one row of its entry is kept in the field's state ("rowEnable": row -> enable). */
    @Override
    @SuppressWarnings("unchecked")
    public void setEnable(Boolean enable, int rowIndex, String... keys) {
        for (String key : keys) {
            ((Map<Integer, Boolean>) state(key).computeIfAbsent("rowEnable", k -> new HashMap<Integer, Boolean>())).put(rowIndex, enable);
        }
    }
}
