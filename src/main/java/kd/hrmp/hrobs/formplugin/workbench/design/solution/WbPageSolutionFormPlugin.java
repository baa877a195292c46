/*
 * Drives the edit form of a page solution record together with a parameter form embedded inside
 * it. Before data binding it opens the form named by the paramform custom parameter in the
 * paramcontainor container and caches that child's page id. On save it first runs save on the
 * child through a BOS service call and cancels the outer save if that fails. New records get
 * fields seeded from custom parameters and a primary key before saving. F7 lookups for bizapp,
 * bindpage and wbpageset are narrowed by portal data and by each other, and closing merges both
 * forms' change descriptions into one confirm prompt.
 */
package kd.hrmp.hrobs.formplugin.workbench.design.solution;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.form.FormService;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbBelongPortalRepository;

import org.apache.commons.collections.MapUtils;

/**
 * description: 页面方案单据表单插件
 *
 */
public final class WbPageSolutionFormPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    private static final Log LOG = LogFactory.getLog(WbPageSolutionFormPlugin.class);

    /**
     * Page-cache key under which drawParamPage stores the embedded parameter form's page id;
     * beforeDoOperation and getChildView read the same literal key back.
     */
    private static final String PARAMETER_PAGE_ID = "parameterPageId";

    /**
     * Runs before every data binding, so the parameter form is opened whether the record is new or
     * an existing one is loaded.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        /*
         * 绑定数据前 绘制方案参数设置区域
         */
        this.drawParamPage();
    }


    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        IDataModel model = this.getModel();
        FormShowParameter parameter = this.getView().getFormShowParameter();
        OperationStatus status = parameter.getStatus();
        // Only new records are seeded from custom parameters; edit and view keep the stored
        // values.
        if (OperationStatus.ADDNEW.equals(status)) {
            model.setValue("wbtype", parameter.getCustomParam("wbtype"));

            String bizapp = (String) parameter.getCustomParam("bizapp");
            String bindpage = (String) parameter.getCustomParam("bindpage");
            // Both values stay in the page cache as raw strings; beforeF7Select later reads
            // bindpage back as the fallback list of selectable page ids.
            this.getView().getPageCache().put("bizapp", bizapp);
            this.getView().getPageCache().put("bindpage", bindpage);

            model.setValue("bizapp", bizapp);

            // bindpage arrives as a JSON array of ids, for example ["p1","p2"].
            List<String> bindPageIdList = JSON.parseObject(bindpage,
                    new TypeReference<List<String>>() {
                    });
            // A page is preselected only when the list holds exactly one id; with ["p1","p2"] the
            // field stays empty and the user must choose.
            if (CollectionUtils.isNotEmpty(bindPageIdList) && bindPageIdList.size() == 1) {
                model.setValue("bindpage", bindPageIdList.get(0));
            }
            /*
             * 新增状态时 预先生成单据主键并写入 id
             */
            long newId = ORM.create().genLongId("hrobs_wbpagesolution");

            // Writing the id before the first save means getPkId already returns a key for a
            // record not yet stored.
            model.setValue("id", newId);
            // 塞完值 重置数据改变标识
            model.setDataChanged(false);
        }
    }

    /**
     * Does nothing when no paramform custom parameter is given; then no child page id is cached,
     * and save and close skip the child form.
     */
    private void drawParamPage() {
        BaseShowParameter showParameter = new BaseShowParameter();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String paramForm = (String) formShowParameter.getCustomParam("paramform");
        if (StringUtils.isNotEmpty(paramForm)) {
            showParameter.setFormId(paramForm);
            FormShowParameter parameter = this.getView().getFormShowParameter();
            OperationStatus status = parameter.getStatus();

            // A new record has no stored parameter data to load, so the child is pointed at a
            // primary key only for existing records; it still gets the id through the pkId custom
            // parameter.
            if (!OperationStatus.ADDNEW.equals(status)) {
                showParameter.setPkId(this.getPkId());
            }
            showParameter.setStatus(status);
            // Showing the child in a container makes it part of this page rather than a separate
            // window.
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);
            showParameter.getOpenStyle().setTargetKey("paramcontainor");
            showParameter.setCloseCallBack(new CloseCallBack(this, "openClientPage"));
            showParameter.setCustomParam("pkId", this.getPkId());
            showParameter.setCustomParam("issyspreset", this.getModel().getValue("issyspreset"));
            showParameter.setHasRight(true);

            this.getView().showForm(showParameter);
            // The cached page id is how the save and close logic later find and target this child.
            this.getPageCache().put(PARAMETER_PAGE_ID, showParameter.getPageId());
        }
    }

    /**
     * Returns id from the model; for a new record this is the id generated in afterCreateNewData.
     */
    private Object getPkId() {
        return this.getModel().getValue("id");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate source = (AbstractOperate) args.getSource();
        String operateKey = source.getOperateKey();
        // Only save triggers the child save; every other operation proceeds without touching the
        // parameter form.
        if (StringUtils.equals(operateKey, "save")) {
            String parameterPageId = this.getPageCache().get("parameterPageId");
            if (StringUtils.isNotBlank(parameterPageId)) {
                fireParameterSave(args, parameterPageId);
            }

        }

    }

    /**
     * Saves the embedded form first by running its save operation as a service call against that
     * page, passing ishasright as a variable. The returned map carries operationResult as a
     * serialized string, which is deserialized back into an OperationResult. A failed result
     * cancels the outer save and shows the child's messages; a null map or null result lets the
     * outer save continue.
     */
    private void fireParameterSave(BeforeDoOperationEventArgs args, String parameterPageId) {
        try {
            Map<String, String> variable = new HashMap<>(1);
            variable.put("ishasright", String.valueOf(true));

            Map<String, Object> saveResult;
            saveResult = (Map<String, Object>) DispatchServiceHelper.invokeBOSService(
                    this.getView().getServiceAppId(parameterPageId),
                    FormService.class.getSimpleName(), "invokeOperationFromService",
                    new Object[]{parameterPageId, "save", variable});

            if (saveResult != null) {
                String opResultStr = MapUtils.getString(saveResult, "operationResult");
                OperationResult opResult = (OperationResult) DataEntitySerializer.deSerializerFromString(opResultStr,
                        OrmUtils.getDataEntityType(OperationResult.class));
                if ((opResult != null) && !opResult.isSuccess()) {
                    args.setCancel(true);
                    this.getView().showOperationResult(opResult);
                    // Sends the queued view actions to the client so the child's errors appear
                    // while the outer save is cancelled.
                    this.getView().sendFormAction(this.getView());
                }
            }
        } catch (Exception exception) {
            // Any exception, from the call, the cast or deserialization, also cancels the outer
            // save, so the solution is not saved past a broken child save; only the message text
            // is logged.
            args.setCancel(true);
            LOG.error("WBPageSolutionForm deSerializerFromString error" + exception.getMessage());
        }

    }

    /**
     * Registers this plugin for the F7 lookups of four base data fields; a field missing from the
     * layout is skipped by the null checks.
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);

        BasedataEdit wbPageEdit = (BasedataEdit) this.getView().getControl("wbpage");
        BasedataEdit bizAppEdit = (BasedataEdit) this.getView().getControl("bizapp");
        BasedataEdit bindPageEdit = (BasedataEdit) this.getView().getControl(
                "bindpage");
        BasedataEdit wbPageSetEdit = (BasedataEdit) this.getView().getControl(
                "wbpageset");
        if (wbPageEdit != null) {
            wbPageEdit.addBeforeF7SelectListener(this);
        }

        if (bizAppEdit != null) {
            bizAppEdit.addBeforeF7SelectListener(this);
        }

        if (bindPageEdit != null) {
            bindPageEdit.addBeforeF7SelectListener(this);
        }

        if (wbPageSetEdit != null) {
            wbPageSetEdit.addBeforeF7SelectListener(this);
        }
    }

    /**
     * Narrows lookups using the portal data of the domain given by the paramDomain custom
     * parameter.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String propertyName = evt.getProperty().getName();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String domainId = (String) formShowParameter.getCustomParam("paramDomain");
        if ("bindpage".equals(propertyName)) {
            // 对绑定页面做动态过滤
            WbBelongPortalRepository portalRepository = new WbBelongPortalRepository();
            // The map is keyed by app id and holds records whose bindpage.id values are the pages
            // allowed for that app.
            Map<String, List<DynamicObject>> appAndPageCollect = portalRepository.getAppAndPageCollect(
                    domainId);
            List<String> bindPageIdList;
            String bizAppId = this.getModel().getDataEntity().getString(
                    "bizapp.id");
            // The list for the currently chosen app drives the filter; with app A mapped to pages
            // p1 and p2, only p1 and p2 can be picked.
            List<DynamicObject> bindPageList = appAndPageCollect.get(bizAppId);
            if (CollectionUtils.isNotEmpty(bindPageList)) {
                bindPageIdList = bindPageList.stream()
                        .map(dym -> dym.getString("bindpage.id"))
                        .collect(Collectors.toList());
            } else {
                // When the chosen app has no entries, the ids cached from the bindpage custom
                // parameter in afterCreateNewData are used instead.
                String bindPage = this.getView().getPageCache().get("bindpage");
                bindPageIdList = JSON.parseObject(bindPage, new TypeReference<List<String>>() {
                });
            }
            QFilter qFilter = new QFilter("id", "in", bindPageIdList);
            evt.getCustomQFilters().add(qFilter);
        } else if ("bizapp".equals(propertyName)) {
            // 对业务应用做动态过滤
            WbBelongPortalRepository portalRepository = new WbBelongPortalRepository();
            Map<String, List<DynamicObject>> appAndPageCollect = portalRepository.getAppAndPageCollect(
                    domainId);
            // Only apps that appear as keys of the portal map can be chosen.
            QFilter qFilter = new QFilter("id", "in", appAndPageCollect.keySet());
            evt.getCustomQFilters().add(qFilter);
        } else if ("wbpageset".equals(propertyName)) {
            // 按业务应用和绑定页面过滤所属页签
            String bizAppId = this.getModel().getDataEntity().getString(
                    "bizapp.id");
            String bindPageId = this.getModel().getDataEntity().getString(
                    "bindpage.id");
            // wbpageset candidates must match both the chosen app and the chosen page.
            QFilter qFilter = new QFilter("bizapp", "=", bizAppId);
            qFilter.and("bindpage", "=", bindPageId);
            evt.getCustomQFilters().add(qFilter);
        }
    }

    /**
     * Keeps the cascade bizapp to bindpage to wbpageset consistent: changing a parent clears its
     * child and enables the child only while the parent has a value.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propertyName = e.getProperty().getName();
        // Only the first change-set entry is read, so the handler acts on the new value of a
        // single-row change.
        Object newValue = e.getChangeSet()[0].getNewValue();
        if ("bindpage".equals(propertyName)) {
            // 对所属页签进行处理
            this.getModel().setValue("wbpageset", null);
            this.getView().setEnable(null != newValue, "wbpageset");
        } else if ("bizapp".equals(propertyName)) {
            // 对绑定页面进行处理
            this.getModel().setValue("bindpage", null);
            this.getView().setEnable(null != newValue, "bindpage");
        }
    }

    /**
     * Finds the embedded parameter view by its cached page id, without its plugins; it is used
     * only to read the child model's change state.
     */
    private IFormView getChildView() {
        String parameterPageId = this.getPageCache().get("parameterPageId");
        return this.getView().getViewNoPlugin(parameterPageId);
    }

    /**
     * Builds one prompt from the change descriptions of this form and the embedded form, and
     * cancels the close to show it. Each description is split on the full-width colon into a
     * heading and a detail; the first heading found is kept and the child's detail is appended
     * after a full-width comma, e.g. "Changed：name" plus "Changed：title" gives
     * "Changed：name，title".
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);

        // Once the user chose to exit directly, this cached result skips the whole check so the
        // second close goes through.
        if (null == this.getPageCache().get("change_back_confirm_result")) {
            IDataModel model = this.getModel();
            String sameText = "";
            String changeDesc = "";
            // The parent's changes count only when the close asks for a data-change check; the
            // child's changes are read either way.
            if (e.isCheckDataChange()) {
                // 判断数据是否被修改
                if (model.getDataChanged()) {
                    String parentViewChangeDesc = this.getModel().getChangeDesc();
                    if (StringUtils.isNotEmpty(parentViewChangeDesc)) {
                        String[] split = parentViewChangeDesc.split("：");
                        if (split.length >= 2) {
                            sameText = split[0];
                            changeDesc = split[1];
                        } else {
                            LOG.info(
                                    "beforeClosed parentViewChangeDesc split length < 2, parentViewChangeDesc={}",
                                    parentViewChangeDesc);
                            // A description without a colon is used whole as the heading, leaving
                            // the detail empty.
                            sameText = parentViewChangeDesc;
                        }
                    }

                }
            }
            IFormView childView = getChildView();
            // The child may be absent when no parameter form was opened, so every step is
            // null-checked.
            if (childView != null && childView.getModel() != null && childView.getModel()
                    .getDataChanged()) {
                String childViewChangeDesc = childView.getModel().getChangeDesc();
                if (StringUtils.isNotEmpty(childViewChangeDesc)) {
                    String[] split = childViewChangeDesc.split("：");
                    if (split.length >= 2) {
                        // If the parent already supplied a heading, only the child's detail is
                        // added; otherwise the child supplies both parts.
                        if (StringUtils.isNotEmpty(sameText)) {
                            changeDesc = changeDesc + "，" + split[1];
                        } else {
                            sameText = split[0];
                            changeDesc = split[1];
                        }
                    } else {
                        LOG.info(
                                "beforeClosed childViewChangeDesc split length < 2, childViewChangeDesc={}",
                                childViewChangeDesc);
                        if (StringUtils.isEmpty(sameText)) {
                            sameText = childViewChangeDesc;
                        }
                    }
                }

            }
            // With no changes at all both parts are empty and tips is just the colon, which is why
            // that exact value does not block the close.
            String tips = sameText + "：" + changeDesc;
            if (StringUtils.isNotEmpty(tips) && !StringUtils.equals(tips, "：")) {
                e.setCancel(true);
                showChangeTips(tips);
            }

        }
        // The platform's own data-change check is always switched off, since this method has
        // already handled change detection itself.
        e.setCheckDataChange(false);
    }

    /**
     * Shows a confirm whose Cancel button reads back to edit and whose Yes button reads exit
     * directly; the answer arrives in confirmCallBack under the change_back_confirm id.
     */
    private void showChangeTips(String changeDesc) {

        // 显示“返回编辑”、“直接退出”这俩按钮
        Map<Integer, String> btnNameMaps = new HashMap<>();
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(),
                ResManager.loadKDString("返回编辑", "WBPageSolutionFormPlugin_0",
                        "hrmp-hrobs-formplugin"));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(),
                ResManager.loadKDString("直接退出", "WBPageSolutionFormPlugin_1",
                        "hrmp-hrobs-formplugin"));

        String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？",
                "WBPageSolutionFormPlugin_2", "hrmp-hrobs-formplugin")
                + "\r\n" + ResManager.loadKDString("若不保存，将丢失这些更改。",
                "WBPageSolutionFormPlugin_3", "hrmp-hrobs-formplugin");
        // Turns literal backslash-r-backslash-n sequences in the loaded text into real line
        // breaks.
        msg = StringUtils.isNotBlank(msg) ? msg.replaceAll("\\\\r\\\\n", "\r\n") : msg;
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(
                "change_back_confirm", this);
        this.getView().showConfirm(msg, changeDesc, MessageBoxOptions.OKCancel,
                ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
    }

    /**
     * On exit directly, records the choice in the page cache before closing so beforeClosed lets
     * that close through; any other button leaves the form open for editing.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        if ("change_back_confirm".equals(callBackId)) {
            // 如果是“直接退出”
            if (MessageBoxResult.Yes == event.getResult()) {
                this.getPageCache().put("change_back_confirm_result", "yes");
                this.getView().close();
            }
        }
    }

}
