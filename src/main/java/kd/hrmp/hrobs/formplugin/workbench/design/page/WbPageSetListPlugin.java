/*
 * Runs the list of workbench page sets ("hrobs_wbpageset") and routes its toolbar, hyperlink and
 * operation events into three flows. Editing a page set takes a data mutex before the
 * "hrobs_workbench" designer opens in a new main tab, and releases it in the close callback tagged
 * "pageset". Previewing opens the same form without any lock. The view's page cache is the shared
 * state: it keeps a lock flag per page set and user, and a stable page id for each page set's edit
 * tab. Two toolbar-only flows invert the system-preset flag on the selected rows in bulk, and open
 * one cache report per card dataset bound to the selected page set.
 */
package kd.hrmp.hrobs.formplugin.workbench.design.page;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.bos.mutex.impl.MutexLockInfo;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.constants.enums.PageStatusEnum;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.EsDataSetMappingBuilder;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.helper.CardDataSetServiceHelper;
import kd.hrmp.hrobs.business.workbench.engine.helper.WbPermissionHelper;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbPageSetRepository;
import kd.hrmp.hrobs.business.workbench.engine.service.impl.CardDataSetConfigDomainServiceImpl;

/**
 * 工作台页面集界面列表插件
 *
 */
public final class WbPageSetListPlugin extends AbstractListPlugin {

    private static final Log LOG = LogFactory.getLog(WbPageSetListPlugin.class);

    private static final String HRMP_HROBS_FORMPLUGIN = "hrmp-hrobs-formplugin";
    private static final String ENTITY = "hrobs_wbpageset";

    private static final String DEFAULT_NETCTRL = "default_netctrl";
    /**
     * Suffix of the page cache key pageSetId + currentUserId + "isLocked": for page set 100 and
     * user 7 the key is "1007isLocked". "1" means this view holds the mutex and "0" means the last
     * attempt failed; releaseMutex rebuilds the same key.
     */
    private static final String IS_LOCKED = "isLocked";

    /**
     * Item key of the cache-view toolbar button; itemClick checks it before anything else.
     */
    private static final String CACHE_VIEW_BTN = "cacheview";
    private static final String CACHE_REPORT_FORM_ID = "hrobs_dscachereport";
    /**
     * Custom parameter names read by the cache report form: the Elasticsearch index name and the
     * page set id.
     */
    private static final String PARAM_INDEX_NAME = "indexName";
    private static final String PARAM_WBPAGESET = "querywbpageset";

    /**
     * Only the "pageset" and "preview" operations are guarded, and both need exactly one selected
     * row. Zero rows or two rows show a tip and cancel the event, so itemClick never runs for
     * them; other operation keys pass through unchecked.
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String operationKey = evt.getOperationKey();
        // 需选中一行，才能进行页面设置/预览操作
        if (!"pageset".equals(operationKey) && !"preview".equals(operationKey)) {
            return;
        }
        ListSelectedRowCollection selectedRows = ((IListView) this.getView()).getSelectedRows();
        if (selectedRows.isEmpty()) {
            String tipNotificationMsg = ResManager.loadKDString("请选择要执行的数据。","WBPageSetListPlugin_0", HRMP_HROBS_FORMPLUGIN);
            this.getView().showTipNotification(tipNotificationMsg);
            evt.setCancel(true);
        } else if (selectedRows.size() != 1) {
            String tipNotificationMsg = ResManager.loadKDString("请选择一行数据。", "WBPageSetListPlugin_1", HRMP_HROBS_FORMPLUGIN);
            this.getView().showTipNotification(tipNotificationMsg);
            evt.setCancel(true);
        }
    }

    /**
     * A click on the number column opens the designer in edit mode through the lock path instead
     * of the default bill form. Clicks on any other column, or any click while the list is hosted
     * inside the "hrobs_wbpagesolution" form, keep the default behaviour.
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String formId = this.getView().getParentView().getFormShowParameter().getFormId();
        if (!StringUtils.equals("number", args.getFieldName()) || StringUtils.equals(formId, "hrobs_wbpagesolution")) {
            // 非编号列，或在工作台解决方案中打开此列表时，按默认方式处理
            super.billListHyperLinkClick(args);
            return;
        }
        // 点击编号时触发，额外加锁操作
        args.setCancel(true);
        BillListHyperLinkClickEvent event = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
        String pageSetId = String.valueOf(event.getCurrentRow().getPrimaryKeyValue());
        String pageSetName = event.getCurrentRow().getName();
        String pageSetNumber = event.getCurrentRow().getNumber();
        this.addMutexLock(pageSetId, pageSetNumber, pageSetName, null);
    }

    /**
     * Toolbar item keys are handled before operation keys because the cache-view and switch
     * buttons act on the whole selection, not on the current row. The switch match uses contains,
     * so any item key that includes "switch_issyspreset" triggers it.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);

        // 优先处理缓存查看按钮（工具栏按钮）
        String itemKey = evt.getItemKey();
        if (CACHE_VIEW_BTN.equals(itemKey)) {
            this.onCacheViewClick();
            return;
        }
        if (itemKey != null && itemKey.contains("switch_issyspreset")) {
            this.onSwitchSysPresetClick();
            return;
        }

        String operationKey = evt.getOperationKey();
        ListSelectedRow currentSelectedRowInfo = ((IListView) this.getView()).getCurrentSelectedRowInfo();
        // With no current row, neither edit nor preview has a page set to open, so the click does
        // nothing.
        if (currentSelectedRowInfo == null) return;

        String pageSetId = String.valueOf(currentSelectedRowInfo.getPrimaryKeyValue());
        String pageSetNumber = currentSelectedRowInfo.getNumber();
        String pageSetName = currentSelectedRowInfo.getName();

        switch (operationKey) {
            // 页面设置时加锁；预览时直接进入
            case "pageset":
                this.addMutexLock(pageSetId, pageSetNumber, pageSetName, null);
                break;
            case "preview":
                // Preview needs this permission check; when it returns false nothing opens. Edit
                // is gated by the mutex instead.
                boolean hasPermission = WbPermissionHelper.checkPermission(this.getView(), "hrobs_wbpageset", "1C8UBNOYX9F0");
                if (hasPermission) {
                    FormShowParameter showParameter = getShowParameter(pageSetId, null, pageSetName, true);
                    // The "mobpreview" item reuses every preview parameter and only swaps the
                    // target form for the mobile preview.
                    if (HRStringUtils.equals("mobpreview", evt.getItemKey())) {
                        showParameter.setFormId("hrobs_mobilepreview");
                    }
                    this.getView().showForm(showParameter);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 增加互斥锁：加锁成功后打开页面设置界面，加锁失败时提示当前锁定人
     */
    private void addMutexLock(String pageSetId, String pageSetNumber, String pageSetName, String sourceId) {
        // 先判断一下这个数据还存不存在
        boolean exists = new WbPageSetRepository().isExists(Long.parseLong(pageSetId));
        if (exists) {
            // 当前用户
            long currentUserId = UserServiceHelper.getCurrentUserId();
            // 取出Cache中的值
            String isLocked = this.getView().getPageCache().get(pageSetId + currentUserId + IS_LOCKED);
            // A cached "1" means this view already took the lock, so the designer is reopened
            // without calling require again. Its cached pageId then targets the same tab.
            if ("1".equals(isLocked)) {
                // 如果加过锁
                this.getView().showForm(getShowParameter(pageSetId, sourceId, pageSetName, false));
            } else {
                try (DataMutex dataMutex = DataMutex.create()){
                    // The lock info built by getMutexLockInfo is keyed by entity and operation
                    // "pageset"; getLockInfo below and MutexHelper.release in releaseMutex use the
                    // same entity and operation, so all three address one lock.
                    boolean isMutexLocked = dataMutex.require(getMutexLockInfo(pageSetId, pageSetNumber));
                    if (isMutexLocked) {
                        this.getView().getPageCache().put(pageSetId + currentUserId + IS_LOCKED, "1");
                        this.getView().showForm(getShowParameter(pageSetId, sourceId, pageSetName, false));
                    } else {
                        // 加锁失败
                        this.getView().getPageCache().put(pageSetId + currentUserId + IS_LOCKED, "0");
                        // 获取数据被谁锁住的，并提示当前用户
                        Map<String, String> lockInfo = dataMutex.getLockInfo(pageSetId, DEFAULT_NETCTRL, "hrobs_wbpageset");
                        if (lockInfo != null && !lockInfo.isEmpty()) {
                            MainEntityType userType = EntityMetadataCache.getDataEntityType("bos_user");
                            // A missing "userid" value makes parseLong throw. The catch below only
                            // logs it, so the user then sees no message.
                            long userId = Long.parseLong(lockInfo.get("userid"));
                            Map<Object, DynamicObject> cacheUserObjs = BusinessDataReader.loadFromCache(new Object[]{userId}, userType);
                            DynamicObject userObj = cacheUserObjs.get(userId);
                            String personName = "";
                            if (userObj != null)
                                personName = userObj.getString("name");
                            // %1$s is the page set number and %2$s the holder's name; the name
                            // stays empty when the user is not found in the cache.
                            String errMsg = ResManager.loadKDString("%1$s：%2$s正在PC端编辑该记录，请稍后再试或联系系统管理员。", "WBPageSetListPlugin_3", HRMP_HROBS_FORMPLUGIN, pageSetNumber, personName);
                            this.getView().showErrorNotification(errMsg);
                        }
                    }
                } catch (Exception exception) {
                    LOG.error("WbPageSetListPlugin.addMutexLock error: ", exception);
                }
            }
        } else {
            String msg = ResManager.loadKDString("工作台页面数据在系统中不存在，可能已经被删除。", "WBPageSetListPlugin_4", HRMP_HROBS_FORMPLUGIN);
            this.getView().showTipNotification(msg);
        }
    }

    /**
     * Builds the designer parameters; preview decides both the status parameter and how the page
     * id is chosen.
     */
    private FormShowParameter getShowParameter(String pageSetId, String sourceId, String title, boolean preview){
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrobs_workbench");
        showParameter.setCaption(title);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.getOpenStyle().setTargetKey("_submaintab_");
        // Only the edit tab calls back with "pageset", so closing a preview releases no lock
        // that an edit tab of the same page set holds.
        if (!preview) {
            showParameter.setCloseCallBack(new CloseCallBack(this, "pageset"));
        }
        showParameter.setCustomParam("preview", preview);
        showParameter.setCustomParam("pageStatus", preview ? PageStatusEnum.PREVIEW.getStatus() : PageStatusEnum.EDIT.getStatus());
        showParameter.setCustomParam("pageSetId", pageSetId);
        if (null != sourceId) {
            // Unique per call because of the millisecond suffix, e.g. source 55 gives "55pageset"
            // followed by the current time.
            showParameter.setCustomParam("copySourceForm", sourceId + "pageset" + System.currentTimeMillis());
        }
        String pageId = this.getView().getPageCache().get(pageSetId + "pageId");
        // Edit mode reuses the page id cached under pageSetId + "pageId", so reopening page set
        // 100 targets the same tab. Preview always builds a fresh id and never caches it, so
        // previews never collide with the edit tab or with each other.
        if (StringUtils.isEmpty(pageId) || preview) {
            pageId = pageSetId + "pageset" + System.currentTimeMillis();
            if (!preview) {
                this.getView().getPageCache().put(pageSetId + "pageId", pageId);
            }
        }
        showParameter.setPageId(pageId);
        return showParameter;
    }


    /**
     * 子界面关闭时，释放锁
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        if (StringUtils.equals("pageset", actionId)){
            Object pageSetId = event.getReturnData();
            this.releaseMutex(pageSetId);
            this.getView().invokeOperation("refresh");
            // 推送界面指令
            this.getView().sendFormAction(this.getView());
        }
    }

    /**
     * 携带页面保存标识和页面集id的页面设置操作，取消原操作，改为加锁后打开页面设置界面。
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        OperateOption option = source.getOption();
        boolean hasPageSaveKey = option.containsVariable("pageSaveKey");
        boolean hasPageSetId = option.containsVariable("pageSetId");
        String operateKey = source.getOperateKey();
        if (hasPageSaveKey && hasPageSetId && "pageset".equals(operateKey)) {
            String pageSetId = option.getVariableValue("pageSetId");
            String pageSetNumber = option.getVariableValue("number");
            String pageSetName = option.getVariableValue("name");
            String sourceId = option.getVariableValue("copySourceForm");
            this.addMutexLock(pageSetId, pageSetNumber, pageSetName, sourceId);
            args.setCancel(true);
        }
    }

    /**
     * 批量切换选中记录的issyspreset（系统预置）字段值（取反）
     */
    private void onSwitchSysPresetClick() {
        IListView listView = (IListView) this.getView();
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        if (selectedRows == null || selectedRows.isEmpty()) {
            //未选中任何行时不需要提示
            return;
        }

        List<Object> pkList = new ArrayList<>(selectedRows.size());
        for (ListSelectedRow row : selectedRows) {
            pkList.add(row.getPrimaryKeyValue());
        }

        Map<Object, DynamicObject> pageSetMap = BusinessDataServiceHelper.loadFromCache(pkList.toArray(), ENTITY);
        if (pageSetMap == null || pageSetMap.isEmpty()) {
            return;
        }

        // 收集待批量保存的数据
        List<DynamicObject> toSaveList = new ArrayList<>(pageSetMap.size());
        for (Object pk : pkList) {
            DynamicObject pageSet = pageSetMap.get(pk);
            if (pageSet == null) {
                continue;
            }
            // 取本行当前定义，并取反
            final boolean currentValue = pageSet.getBoolean("issyspreset");
            // The loaded objects are changed in place and then saved as they are, so every changed
            // field goes into the single batch save.
            pageSet.set("issyspreset", !currentValue);
            toSaveList.add(pageSet);
        }
        if (toSaveList.isEmpty()) {
            return;
        }
        // 批量保存
        SaveServiceHelper.save(toSaveList.toArray(new DynamicObject[0]));
        // 刷新列表展示
        this.getView().invokeOperation("refresh");
        // The success text is a fixed literal, not a localized resource.
        this.getView().showSuccessNotification("done");
        LOG.info("WbPageSetListPlugin.onSwitchSysPresetClick, switch sys preset success, count:{}", toSaveList.size());
    }

    // ==================== 缓存查看按钮：确保 ES 索引存在并打开缓存报表 ====================

    private void onCacheViewClick() {
        IListView listView = (IListView) this.getView();
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        if (selectedRows == null || selectedRows.isEmpty()) {
            this.getView().showErrorNotification(ResManager.loadKDString("请先选中一条工作台页面", "WbPageSetListPlugin_5", HRMP_HROBS_FORMPLUGIN));
            return;
        }
        // 每次只允许查看一个页面的缓存
        if (selectedRows.size() > 1){
            this.getView().showErrorNotification(ResManager.loadKDString("每次只能查看一个工作台页面的缓存", "WbPageSetListPlugin_6", HRMP_HROBS_FORMPLUGIN));
            return;
        }

        ListSelectedRow selectedRow = selectedRows.get(0);
        Object pkId = selectedRow.getPrimaryKeyValue();
        String pageSetName = selectedRow.getName();

        // 查询工作台页面集绑定的卡片数据集
        List<Long> dsConfigIds = CardDataSetConfigDomainServiceImpl.getInstance().queryDsConfigIdsByPageSetId(pkId);
        if (dsConfigIds.isEmpty()) {
            this.getView().showErrorNotification(ResManager.loadKDString("该工作台页面下未配置数据集卡片", "WbPageSetListPlugin_7", HRMP_HROBS_FORMPLUGIN));
            return;
        }

        for (Long dsConfigId : dsConfigIds) {
            String indexName = "hrobs_ds_cache_" + dsConfigId;
            try {
                String idStr = String.valueOf(dsConfigId);
                CardDataSetConfig config = CardDataSetServiceHelper.getRuntimeConfig(dsConfigId);
                // A dataset without a runtime config is logged and skipped; the rest are still
                // processed.
                if (config == null) {
                    LOG.warn("WbPageSetListPlugin.onCacheViewClick, dataset config not found, dsConfigId:{}", dsConfigId);
                    continue;
                }
                // 每次查看缓存时确保索引存在
                EsDataSetMappingBuilder.buildAndCreateIndex(idStr, config);
                LOG.info("WbPageSetListPlugin.onCacheViewClick, ensured index exists, indexName:{}", indexName);

                // 显示数据集名称（提高可读性）
                LocaleString dsNameLocale = config.getName();
                // Falls back to the numeric id when the dataset has no name.
                String dsName = dsNameLocale != null ? dsNameLocale.toString() : String.valueOf(dsConfigId);

                // 弹出缓存报表
                ReportShowParameter showParameter = new ReportShowParameter();
                showParameter.setFormId(CACHE_REPORT_FORM_ID);
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                showParameter.setCaption(String.format(
                        ResManager.loadKDString("数据集缓存-%1$s-%2$s", "WbPageSetListPlugin_9", HRMP_HROBS_FORMPLUGIN),
                        pageSetName, dsName));
                showParameter.getCustomParams().put(PARAM_INDEX_NAME, indexName);
                // 工作台页面集 id
                showParameter.getCustomParams().put(PARAM_WBPAGESET, String.valueOf(pkId));
                this.getView().showForm(showParameter);
                LOG.info("WbPageSetListPlugin.onCacheViewClick, pageSetId:{}, dsConfigId:{}, indexName:{}",
                        pkId, dsConfigId, indexName);
            } catch (Exception e) {
                LOG.error(String.format("WbPageSetListPlugin.onCacheViewClick, failed to ensure index, indexName:%s", indexName), e);
                this.getView().showErrorNotification(
                        ResManager.loadKDString("索引初始化失败，请查看日志：", "WbPageSetListPlugin_8", HRMP_HROBS_FORMPLUGIN) + e.getMessage());
                // The first failure stops the loop: report tabs already opened stay open and later
                // datasets are not processed.
                return;
            }
        }
    }

    /**
     * The lock is identified by the record id, network-control key, entity and operation
     * "pageset"; the number is passed as the record's readable label.
     */
    private MutexLockInfo getMutexLockInfo(String dataObjId, String dataObjNumber) {
        return new MutexLockInfo(dataObjId, dataObjNumber, DEFAULT_NETCTRL, ENTITY, "pageset",
                false, "pageset");
    }

    /**
     * The key is built by string concatenation, so it matches addMutexLock's key only when the
     * returned id prints the same as the id string used there.
     */
    private void releaseMutex(Object pageSetId) {
        String currentUserId = String.valueOf(UserServiceHelper.getCurrentUserId());
        String isLocked = this.getView().getPageCache().get(pageSetId  + currentUserId + IS_LOCKED);
        // 释放当前用户的锁
        if ("1".equals(isLocked)) {
            MutexHelper.release(ENTITY,"pageset", String.valueOf(pageSetId));
            // Removing the flag makes the next open call require again instead of assuming the
            // lock is still held.
            this.getView().getPageCache().remove(pageSetId + currentUserId + IS_LOCKED);
        }
    }
}
