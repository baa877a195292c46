/*
 * Backs the edit form of a report card data set, whose three entry grids (dimensions under the
 * group prefix, statistics and filter params) are filled from the design config that
 * CardDataSetServiceHelper.getDesignConfig returns for the record id. When a new form is opened
 * with a pk id, that config fills all three grids at bind time. A grid toolbar item whose key
 * contains newentry fetches the config again, caches its JSON in the page cache and opens a
 * field-choice list; the list's close callback clears the matching grid and rebuilds it from the
 * chosen rows, enriched from the cached config. The page cache also holds a flat list of dimension
 * keys that statistics depend on; loading, choosing and deleting statistics keep it in step, and
 * the dimension delete consults it. Save is cancelled when a card already references the data set
 * or when both the dimension and statistic grids are empty.
 */
package kd.hrmp.hrobs.formplugin.workbench.datasetconfig;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetDimension;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetDrill;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetFilterParam;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetStatistic;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.helper.CardDataSetServiceHelper;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbCardRepository;

/**
 * 数据集-报表配置单据插件
 */
public final class CardDataSetConfigReportFormPlugin extends HRCoreBaseBillEdit {
    private static final Log LOG = LogFactory.getLog(CardDataSetConfigReportFormPlugin.class);
    /**
     * Keys of the toolbars above the three grids. registerListener attaches this plugin to each
     * one, so their new-entry items reach itemClick.
     */
    private static final String GROUPTOOLBARAP = "grouptoolbarap";
    private static final String STATISTICTOOLBARAP = "statistictoolbarap";
    private static final String PARAMTOOLBARAP = "paramtoolbarap";
    /**
     * Page-cache key for the JSON of the last fetched design config. closedCallBack rebuilds its
     * lookup maps from this entry, so it must be written before the choice list opens; both
     * newentryClick and initCardDataSetConfig write it.
     */
    private static final String CACHE_CARDDATASETCONFIG_BY_MSERVICE = "cardDataSetConfigByMservice";
    /**
     * itemClick sends any item whose key merely contains this text to newentryClick. That method
     * then picks the grid by which prefix the key also contains.
     */
    private static final String NEWENTRY = "newentry";
    /**
     * Each prefix serves three purposes. Joined with ENTRYENTITY it names a grid (group +
     * entryentity = groupentryentity). Joined with a suffix it names a column (groupkey,
     * groupname). It is also the tail of the choice-page callback id.
     */
    private static final String PREFIX_GROUP = "group";
    private static final String PREFIX_STATISTIC = "statistic";
    private static final String PREFIX_PARAM = "param";
    /**
     * Each suffix joined to a prefix names a column that every grid shares. showMserviceFieldForm,
     * f7dataToEntry and fillEntryentity rely on these exact column names existing in all three
     * grids.
     */
    private static final String SUFFIX_KEY = "key";
    private static final String SUFFIX_NAME = "name";
    /**
     * 展示名称字段
     */
    private static final String SUFFIX_SHOWNAME = "showname";
    /**
     * 字段类型字段
     */
    private static final String SUFFIX_FIELDTYPE = "fieldtype";
    private static final String ENTRYENTITY = "entryentity";
    /**
     * 可选择的字段数据
     */
    private static final String SELECT_FIELD_DATA = "selectFieldData";
    /**
     * 弹出字段选择列表页面，回调事件前缀
     */
    private static final String HROBS_CHOOSEFIELDPAGE_PREFIX = "hrobs_choosefieldpage_";
    /**
     * 弹出字段选择列表页面标识
     */
    private static final String HROBS_CHOOSEFIELD_PAGE = "hrobs_choosefield_page";
    private static final String BAR_SHOWDATA = "bar_showdata";

    /**
     * Each time the dimension grid packs row data for display, this hides the drill link on rows
     * whose groupisdrilling is false, so rows coming from the model render in the right state.
     * propertyChanged keeps the link in step after later edits.
     */
    @Override
    public void initialize() {
        super.initialize();
        EntryGrid entryGrid = this.getControl("groupentryentity");
        entryGrid.addPackageDataListener(pkEvent -> {
            boolean groupisdrilling = pkEvent.getRowData().getBoolean("groupisdrilling");
            if (pkEvent.getSource() instanceof OperationColumn && "groupopcolumnap".equalsIgnoreCase(((OperationColumn) pkEvent.getSource()).getKey())) {
                // For an operation column the format value is the list of link items for that row.
                // Only the drillingdrl_donothing item is hidden; other links stay as they are.
                List<OperationColItem> operationColItems = (List<OperationColItem>) pkEvent.getFormatValue();
                for (OperationColItem operationColItem : operationColItems) {
                    if (!groupisdrilling && "drillingdrl_donothing".equalsIgnoreCase(operationColItem.getOperationKey())) {
                        operationColItem.setVisible(false);
                    }
                }
            }
        });
    }

    /**
     * Registers item clicks on the main toolbar and the three grid toolbars, plus the click on
     * titlevector, which opens the data set info form.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Toolbar tbmain = this.getView().getControl("tbmain");
        tbmain.addItemClickListener(this);
        Toolbar grouptoolbarap = this.getView().getControl(GROUPTOOLBARAP);
        grouptoolbarap.addItemClickListener(this);
        Toolbar statistictoolbarap = this.getView().getControl(STATISTICTOOLBARAP);
        statistictoolbarap.addItemClickListener(this);
        Toolbar paramtoolbarap = this.getView().getControl(PARAMTOOLBARAP);
        paramtoolbarap.addItemClickListener(this);
        this.addClickListeners("titlevector");
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        BillShowParameter billShowParameter = (BillShowParameter) this.getView().getFormShowParameter();
        // A config fill happens only for a new form that carries a non-zero pk id. An edit form,
        // or a new form with a null or 0 id, keeps whatever the model already holds. The fill runs
        // between beginInit and endInit of the model.
        if (OperationStatus.ADDNEW.equals(billShowParameter.getStatus())) {
            Long pkId = (Long) billShowParameter.getPkId();
            if (pkId != null && pkId != 0L) {
                this.getModel().beginInit();
                this.initCardDataSetConfig(pkId);
                this.getModel().endInit();
            }
        }
        // Rebuilds the dependency cache from the statistic rows now in the model by splitting each
        // comma-separated key list and concatenating the parts. Duplicates are kept, e.g. rows
        // 'a,b' and 'b' give [a, b, b]. The statistic delete can then remove one statistic's share
        // without dropping a key another statistic still needs.
        DynamicObjectCollection statisticEntryEntity = this.getModel().getEntryEntity("statisticentryentity");
        List<String> statisticDependFieldKeysList = new ArrayList<>(statisticEntryEntity.size());
        for (DynamicObject statistic : statisticEntryEntity) {
            String statisticDependFieldKeys = statistic.getString("statisticdependfieldkeys");
            if(StringUtils.isNotEmpty(statisticDependFieldKeys)){
                statisticDependFieldKeysList.addAll(Arrays.asList(statisticDependFieldKeys.split(",")));
            }
        }
        // The cache is stored as a JSON array of strings. group_deleteentry reads it,
        // statistic_deleteentry removes from it and handleStatisticDependFields appends to it.
        this.getPageCache().put("statisticdependfieldkeys",SerializationUtils.toJsonString(statisticDependFieldKeysList));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // Operations are dispatched by key. Save can be vetoed, the two donothing keys open
        // dialogs without cancelling, and the two entry deletes check or update the dependency
        // cache before rows are removed.
        if (StringUtils.equals("save", formOperate.getOperateKey())) {
            // 判断数据集是否被引用
            Long pkId = (Long) this.getView().getModel().getDataEntity(true).getPkValue();
            // The reference check runs first and short-circuits, so at most one error shows. Each
            // check shows its own notification before returning true, so this branch only needs to
            // cancel.
            if (this.checkDSBeUsed(pkId) || this.checkGroupAndStatisticIsEmpty()) {
                args.setCancel(true);
            }
        } else if (StringUtils.equals("preview_donothing", formOperate.getOperateKey())) {
            this.previewClick();
        } else if (StringUtils.equals("drillingdrl_donothing", formOperate.getOperateKey())) {
            this.drillingdrlClick();
        }else if (StringUtils.equals("group_deleteentry", formOperate.getOperateKey())) {
            // 维度已被指标依赖时，提示不能删除
            // 获取用户选择删除的行
            DynamicObjectCollection collection = this.getModel().getDataEntity(true).getDynamicObjectCollection( "groupentryentity");
            // Selected indexes are used directly as indexes into the entry collection, so they are
            // model row indexes of groupentryentity.
            EntryGrid entryGrid = this.getControl("groupentryentity");
            int[] selectRows = entryGrid.getSelectRows();
            String cacheStatisticDependFieldKeysStr = this.getPageCache().get("statisticdependfieldkeys");
            // No check happens when the cache is empty (no statistic has recorded dependencies) or
            // when nothing is selected, and the delete goes ahead.
            if(StringUtils.isNotEmpty(cacheStatisticDependFieldKeysStr) && collection.size()>0 && selectRows.length > 0){
                List<String> cacheStatisticDependFieldKeysList = (List<String>) SerializationUtils.fromJsonString(cacheStatisticDependFieldKeysStr,List.class);
                for(int selectRow:selectRows){
                    String groupkey = collection.get(selectRow).getString("groupkey");
                    String showname = collection.get(selectRow).getString("groupshowname");
                    // The first selected dimension found in the cache cancels the whole delete and
                    // names that dimension. For example, if rows with keys a and c are selected
                    // and the cache is [a], the loop stops at a and neither row is deleted.
                    if(cacheStatisticDependFieldKeysList.contains(groupkey)){
                        //意思是只要有一个维度被指标使用了，则全部不能被删除
                        this.getView().showErrorNotification(String.format(ResManager.loadKDString("指标依赖维度：%1$s，不能删除。",
                                "CardDataSetConfigReportFormPlugin_7", "hrmp-hrobs-formplugin", new Object[0]), showname));
                        args.setCancel(true);
                        return;
                    }
                }

            }
        }else if (StringUtils.equals("statistic_deleteentry", formOperate.getOperateKey())) {
            // 删除指标行时，从缓存中移除其依赖的维度
            // 获取用户选择删除的行
            DynamicObjectCollection collection = this.getModel().getDataEntity(true).getDynamicObjectCollection( "statisticentryentity");
            EntryGrid entryGrid = this.getControl("statisticentryentity");
            // The cache is updated here, before the rows go. For each selected statistic it
            // removes one occurrence of each of its dependency keys. With cache [a, b, b],
            // deleting a statistic whose keys are 'b' leaves [a, b], so b stays protected for the
            // other statistic.
            int[] selectRows = entryGrid.getSelectRows();
            String cacheStatisticDependFieldKeysStr = this.getPageCache().get("statisticdependfieldkeys");
            if(StringUtils.isNotEmpty(cacheStatisticDependFieldKeysStr) && collection.size()>0 && selectRows.length > 0) {
                List<String> cacheStatisticDependFieldKeysList = (List<String>) SerializationUtils.fromJsonString(cacheStatisticDependFieldKeysStr,List.class);
                for(int selectRow:selectRows) {
                    String statisticdependfieldkeys = collection.get(selectRow).getString("statisticdependfieldkeys");
                    if(StringUtils.isNotEmpty(statisticdependfieldkeys)){
                        String[] dependFieldKeys = statisticdependfieldkeys.split(",");
                        for(String dependFieldKey:dependFieldKeys){
                            cacheStatisticDependFieldKeysList.remove(dependFieldKey);
                        }
                    }
                }
                //把更新后的依赖维度放到缓存中
                this.getPageCache().put("statisticdependfieldkeys",SerializationUtils.toJsonString(cacheStatisticDependFieldKeysList));
            }
        }
    }

    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // The show-data toolbar item is made visible only after a successful save. Failed saves
        // and other operations leave its visibility unchanged.
        if ("save".equals(args.getOperateKey()) && args.getOperationResult().isSuccess()) {
            this.getView().setVisible(true, BAR_SHOWDATA);
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String itemKey = evt.getItemKey();
        // Show-data is cancelled while both grids are empty; the check itself shows the error
        // notification.
        if (itemKey.equals(BAR_SHOWDATA) && this.checkGroupAndStatisticIsEmpty()) {
            evt.setCancel(true);
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // Matching is by substring, so the new-entry items of all three grid toolbars come here,
        // and the key passes on unchanged to choose the grid.
        if (itemKey.contains(NEWENTRY)) {
            this.newentryClick(itemKey);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String propName = args.getProperty().getName();
        // When groupisdrilling changes, the drill link is shown or hidden for each changed row,
        // matching what the package listener in initialize does when rows are rendered.
        if ("groupisdrilling".equals(propName)) {
            EntryGrid entryGrid = this.getControl("groupentryentity");
            List<String> opeIds = new ArrayList<>();
            opeIds.add("drillingdrl_donothing");
            for (ChangeData changeData : args.getChangeSet()) {
                int rowIndex = changeData.getRowIndex();
                Boolean groupisdrilling = (Boolean) changeData.getNewValue();
                if (groupisdrilling) {
                    entryGrid.showOperateItems("groupopcolumnap", rowIndex, opeIds);
                } else {
                    entryGrid.hideOperateItems("groupopcolumnap", rowIndex, opeIds);
                }
            }
        }

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Only titlevector is registered through addClickListeners, so the source is cast to
        // Vector.
        String key = ((Vector) evt.getSource()).getKey();
        if ("titlevector".equals(key)) {
            Long pkId = (Long) this.getModel().getDataEntity(true).getPkValue();
            this.openDataSetInfoPage(pkId);
        }

    }

    private void openDataSetInfoPage(Long pkId) {
        // Nothing happens without a pk. Otherwise hrobs_carddatasetinfo opens modally in edit
        // status. Its callback carddatasetinfoClose makes closedCallBack refresh this form, so
        // edits made in that form appear here.
        if (pkId != null) {
            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setFormId("hrobs_carddatasetinfo");
            showParameter.setPkId(pkId);
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setStatus(OperationStatus.EDIT);
            showParameter.setBillStatus(BillOperationStatus.EDIT);
            showParameter.setCloseCallBack(new CloseCallBack(this, "carddatasetinfoClose"));
            this.getView().showForm(showParameter);
        }
    }


    /**
     * 弹窗关闭回调
     *
     * @param evt
     */
    public void closedCallBack(ClosedCallBackEvent evt) {
        // Two kinds of callbacks arrive here: the field-choice list, whose id is the choice prefix
        // plus group, statistic or param, and the info form.
        String actionId = evt.getActionId();
        Object returnData = evt.getReturnData();
        if (actionId.contains(HROBS_CHOOSEFIELDPAGE_PREFIX)) {
            // A null return means the list closed without confirming, so the grid is left as it
            // was.
            if (returnData == null) {
                return;
            }
            // 从云服务获取到的维度或者指标信息
            String cardDataSetConfigJsonStr = getPageCache().get(CACHE_CARDDATASETCONFIG_BY_MSERVICE);
            // Builds per-prefix lookups keyed by field key from the cached config JSON, so each
            // chosen row can take its show name and other settings. When two items share a key,
            // the later one wins. If the cache is empty, the map stays empty.
            Map<String, Map<String, Object>> cardDataSetConfigMap = new HashMap<>(16);
            if (StringUtils.isNotEmpty(cardDataSetConfigJsonStr)) {
                CardDataSetConfig cardDataSetConfig = JSON.parseObject(cardDataSetConfigJsonStr, CardDataSetConfig.class);
                Map<String, Object> dimensionMap = CollectionUtils.emptyIfNull(cardDataSetConfig.getDimensionList()).stream().collect(Collectors.toMap(CardDataSetDimension::getGroupKey, cardDataSetDimension -> cardDataSetDimension, (oldValue, newValue) -> newValue));
                cardDataSetConfigMap.put(PREFIX_GROUP, dimensionMap);
                Map<String, Object> statisticMap = CollectionUtils.emptyIfNull(cardDataSetConfig.getStatisticList()).stream().collect(Collectors.toMap(CardDataSetStatistic::getStatisticKey, cardDataSetStatistic -> cardDataSetStatistic, (oldValue, newValue) -> newValue));
                cardDataSetConfigMap.put(PREFIX_STATISTIC, statisticMap);
                Map<String, Object> filterParamMap = CollectionUtils.emptyIfNull(cardDataSetConfig.getFilterParamList()).stream().collect(Collectors.toMap(CardDataSetFilterParam::getParamKey, cardDataSetFilterParam -> cardDataSetFilterParam, (oldValue, newValue) -> newValue));
                cardDataSetConfigMap.put(PREFIX_PARAM, filterParamMap);
            }
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) returnData;
            // 返回选中行数量
            if (selectedRows.size() <= 0) {
                return;
            }
            // The grid is cleared first and then rebuilt from the whole selection. That selection
            // includes the rows preselected from the grid, so deselected rows disappear and kept
            // rows are recreated with values taken from the config.
            if (PREFIX_GROUP.equals(StringUtils.substringAfter(actionId, HROBS_CHOOSEFIELDPAGE_PREFIX))) {
                deleteEntryentity(PREFIX_GROUP);
                f7dataToEntry(selectedRows, PREFIX_GROUP, cardDataSetConfigMap);
            } else if (PREFIX_STATISTIC.equals(StringUtils.substringAfter(actionId, HROBS_CHOOSEFIELDPAGE_PREFIX))) {
                deleteEntryentity(PREFIX_STATISTIC);
                // The whole statistic grid is rebuilt, so the dependency cache is dropped.
                // f7dataToEntry then adds back the keys of each chosen statistic through
                // handleStatisticDependFields.
                this.getPageCache().remove("statisticdependfieldkeys");
                f7dataToEntry(selectedRows, PREFIX_STATISTIC, cardDataSetConfigMap);
            } else if (PREFIX_PARAM.equals(StringUtils.substringAfter(actionId, HROBS_CHOOSEFIELDPAGE_PREFIX))) {
                deleteEntryentity(PREFIX_PARAM);
                f7dataToEntry(selectedRows, PREFIX_PARAM, cardDataSetConfigMap);
            }
        } else if ("carddatasetinfoClose".equals(actionId)) {
            // After the info form closes, the refresh operation reloads this form.
            this.getView().invokeOperation("refresh");
        }
    }

    private void newentryClick(String itemKey) {
        // Fetches a fresh design config for the current record id on every click, with an empty
        // request object. The config is cached before the prefix checks, so it is cached even when
        // a tip is shown instead of the list.
        CardDataSetConfig cardDataSetConfig = CardDataSetServiceHelper.getDesignConfig(this.getModel().getDataEntity().getLong("id"), new CardDataSetReq());
        if (cardDataSetConfig == null) {
            this.getView().showTipNotification(ResManager.loadKDString("报表未定义任何配置信息。", "CardDataSetConfigReportFormPlugin_3", "hrmp-hrobs-formplugin", new Object[0]));
            return;
        }
        // 放入缓存
        this.getPageCache().put(CACHE_CARDDATASETCONFIG_BY_MSERVICE, JSON.toJSONString(cardDataSetConfig));
        // The grid is chosen by which prefix the item key contains. The choice list opens only
        // when the config has a non-empty list for that grid; otherwise a tip explains why no row
        // can be added.
        if (itemKey.contains(PREFIX_GROUP)) {
            if (cardDataSetConfig.getDimensionList() == null || cardDataSetConfig.getDimensionList().isEmpty()) {
                this.getView().showTipNotification(ResManager.loadKDString("报表未定义维度配置，不能增行。", "CardDataSetConfigReportFormPlugin_4", "hrmp-hrobs-formplugin", new Object[0]));
            } else {
                showMserviceFieldForm(PREFIX_GROUP, cardDataSetConfig);
            }
        } else if (itemKey.contains(PREFIX_STATISTIC)) {
            if (cardDataSetConfig.getStatisticList() == null || cardDataSetConfig.getStatisticList().isEmpty()) {
                this.getView().showTipNotification(ResManager.loadKDString("报表未定义指标配置，不能增行。", "CardDataSetConfigReportFormPlugin_5", "hrmp-hrobs-formplugin", new Object[0]));
            } else {
                showMserviceFieldForm(PREFIX_STATISTIC, cardDataSetConfig);
            }
        } else if (itemKey.contains(PREFIX_PARAM)) {
            if (cardDataSetConfig.getFilterParamList() == null || cardDataSetConfig.getFilterParamList().isEmpty()) {
                this.getView().showTipNotification(ResManager.loadKDString("报表未定义用户界面可筛选条件，不能增行。", "CardDataSetConfigReportFormPlugin_6", "hrmp-hrobs-formplugin", new Object[0]));
            } else {
                showMserviceFieldForm(PREFIX_PARAM, cardDataSetConfig);
            }
        }
    }

    /**
     * 打开字段选择页面
     */
    private void showMserviceFieldForm(String entryPrefixName, CardDataSetConfig cardDataSetConfig) {
        // 获取分录类型
        DynamicObjectType entryType = this.getModel().getDataEntity().getDynamicObjectCollection(entryPrefixName + ENTRYENTITY).getDynamicObjectType();
        // 已有分录行组装为已选数据
        int listRowCount = this.getModel().getEntryRowCount(entryPrefixName + ENTRYENTITY);
        // Preselects the grid's current rows by building ids as key|name|fieldtype id, the same
        // pipe-joined layout f7dataToEntry splits returned primary keys on. For example, key age,
        // name Age and field type id 7 give 'age|Age|7'. The LinkedHashSet keeps row order and
        // collapses identical rows.
        Set<String> idSet = new LinkedHashSet<>(listRowCount);
        for (int index = 0; index < listRowCount; index++) {
            String key = (String) this.getModel().getValue(entryPrefixName + SUFFIX_KEY, index);
            ILocaleString name = (ILocaleString) this.getModel().getValue(entryPrefixName + SUFFIX_NAME, index);
            DynamicObject fieldtype = (DynamicObject) this.getModel().getValue(entryPrefixName + SUFFIX_FIELDTYPE, index);
            // Every row is expected to have a name and a field type, because both are dereferenced
            // here.
            String idStr = String.join("|", key, name.getLocaleValue(), fieldtype.getString("id"));
            idSet.add(idStr);
        }
        // 字段选择列表页
        ListShowParameter fsp = ShowFormHelper.createShowListForm(HROBS_CHOOSEFIELD_PAGE, true, 2, true);
        // 字段侧选择完成后回调
        fsp.setCloseCallBack(new CloseCallBack(this, HROBS_CHOOSEFIELDPAGE_PREFIX + entryPrefixName));
        // 已选择数据
        fsp.setSelectedRows(idSet.toArray());
        // 设置弹窗名称（标题）名称
        fsp.setCaption(entryType.getDisplayName().getLocaleValue());
        // 匹配的分录类型
        fsp.setCustomParam("entryPrefixName", entryPrefixName);
        // 按分录类型传入可选择的字段数据
        if (PREFIX_GROUP.equals(entryPrefixName)) {
            fsp.setCustomParam(SELECT_FIELD_DATA, cardDataSetConfig.getDimensionList());
        } else if (PREFIX_STATISTIC.equals(entryPrefixName)) {
            fsp.setCustomParam(SELECT_FIELD_DATA, cardDataSetConfig.getStatisticList());
        } else if (PREFIX_PARAM.equals(entryPrefixName)) {
            fsp.setCustomParam(SELECT_FIELD_DATA, cardDataSetConfig.getFilterParamList());
        }
        // 展示F7弹窗
        this.getView().showForm(fsp);
    }

    /**
     * 将选中的字段写入分录
     *
     * @param selectedRows
     */
    private void f7dataToEntry(ListSelectedRowCollection selectedRows, String entryPrefix, Map<String, Map<String, Object>> cardDataSetConfigMap) {
        // Appends one row for each chosen item whose key is not already in the grid. It writes
        // key, name and field type from the split primary key, then the grid's extra settings from
        // the config lookup for that prefix.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(entryPrefix + ENTRYENTITY);
        // 获取分录字段编码
        Set<String> keys = entryEntity.stream().map(entry -> entry.getString(entryPrefix + SUFFIX_KEY)).collect(Collectors.toSet());
        //  获取弹窗选中结果集
        Iterator<ListSelectedRow> iterator = selectedRows.iterator();
        ListSelectedRow next = null;
        // 分录所在行
        int rowIndex = this.getModel().getEntryRowCount(entryPrefix + ENTRYENTITY);

        while (iterator.hasNext()) {
            next = iterator.next();
            String idName = next.getPrimaryKeyValue().toString();
            // Assumes the primary key has three pipe-separated parts: key, name text and field
            // type id. The name is wrapped in a new LocaleString, and the field type is set by its
            // id.
            String[] infos = idName.split("\\|");
            String key = infos[0];
            if (!keys.contains(key)) {
                this.getModel().createNewEntryRow(entryPrefix + ENTRYENTITY);
                this.getModel().setValue(entryPrefix + SUFFIX_KEY, infos[0], rowIndex);
                this.getModel().setValue(entryPrefix + SUFFIX_NAME, new LocaleString(infos[1]), rowIndex);
                this.getModel().setValue(entryPrefix + SUFFIX_FIELDTYPE, infos[2], rowIndex);
                // Group rows copy show name, base data field, drill flag, drill dictionary and
                // sort flag from the cached dimension. If the key is missing from the lookup, only
                // the three common columns are set.
                if (PREFIX_GROUP.equals(entryPrefix)) {
                    Map<String, Object> groupMap = cardDataSetConfigMap.get(entryPrefix);
                    if (groupMap.get(key) != null) {
                        CardDataSetDimension group = (CardDataSetDimension) groupMap.get(key);
                        this.getModel().setValue(entryPrefix + SUFFIX_SHOWNAME, group.getGroupShowName(), rowIndex);
                        this.getModel().setValue(entryPrefix + "bdfield", group.getGroupBDField(), rowIndex);
                        this.getModel().setValue(entryPrefix + "isdrilling", group.isGroupIsDrilling(), rowIndex);
                        this.getModel().setValue(entryPrefix + "drilldic_tag", group.getGroupDrillDic(), rowIndex);
                        this.getModel().setValue(entryPrefix + "issort", group.isGroupIssort(), rowIndex);
                    }
                }
                if (PREFIX_STATISTIC.equals(entryPrefix)) {
                    Map<String, Object> statisticMap = cardDataSetConfigMap.get(entryPrefix);
                    if (statisticMap.get(key) != null) {
                        CardDataSetStatistic statistic = (CardDataSetStatistic) statisticMap.get(key);
                        this.getModel().setValue(entryPrefix + SUFFIX_SHOWNAME, statistic.getStatisticShowName(), rowIndex);
                        //把依赖的字段keys，放到缓存中，删除字段时，需要校验
                        handleStatisticDependFields(statistic);
                        //所依赖的维度数据新增进去
                        String statisticDependFields = statistic.getStatisticDependFields();
                        if(StringUtils.isNotEmpty(statisticDependFields)){
                            // The depend-fields JSON maps field keys to values. Only entries whose
                            // value is the string 10 and whose key is not already a dimension row
                            // are added as dimension rows, copied from the cached dimension with
                            // that key.
                            Map<String,String> statisticDependFieldMap = JSONObject.parseObject(statisticDependFields,Map.class);
                            //获取维度分录字段编码
                            DynamicObjectCollection groupEntryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection( "groupentryentity");
                            // Existing dimension keys and the next dimension row index are read
                            // afresh for each statistic, so a dimension added for one statistic
                            // counts as present for the next.
                            Set<String> groupkeys = groupEntryEntity.stream().map(entry -> entry.getString("groupkey")).collect(Collectors.toSet());
                            int groupRowIndex = this.getModel().getEntryRowCount("groupentryentity");
                            for(Map.Entry<String,String> entry : statisticDependFieldMap.entrySet()){
                                if("10".equals(entry.getValue()) && !groupkeys.contains(entry.getKey())){
                                    Map<String, Object> groupMap = cardDataSetConfigMap.get(PREFIX_GROUP);
                                    if (groupMap.get(entry.getKey())!=null) {
                                        CardDataSetDimension group = (CardDataSetDimension) groupMap.get(entry.getKey());
                                        this.getModel().createNewEntryRow("groupentryentity");
                                        this.getModel().setValue("groupkey", group.getGroupKey(), groupRowIndex);
                                        this.getModel().setValue("groupname", group.getGroupName(), groupRowIndex);
                                        this.getModel().setValue("groupfieldtype", group.getGroupFieldType().getId(), groupRowIndex);
                                        this.getModel().setValue("groupshowname", group.getGroupShowName(), groupRowIndex);
                                        this.getModel().setValue("groupbdfield", group.getGroupBDField(), groupRowIndex);
                                        this.getModel().setValue("groupisdrilling", group.isGroupIsDrilling(), groupRowIndex);
                                        this.getModel().setValue("groupdrilldic_tag", group.getGroupDrillDic(), groupRowIndex);
                                        this.getModel().setValue("groupissort", group.isGroupIssort(), groupRowIndex);
                                    }
                                }
                            }
                        }
                        // Stores the raw key list and JSON on the statistic row.
                        // statistic_deleteentry reads this key list back when the row is deleted.
                        this.getModel().setValue(entryPrefix + "dependfieldkeys", statistic.getStatisticDependFieldKeys(), rowIndex);
                        this.getModel().setValue(entryPrefix + "dependfields_tag", statistic.getStatisticDependFields(), rowIndex);

                        this.getModel().setValue(entryPrefix + "issort", statistic.isStatisticIssort(), rowIndex);
                    }
                }
                // Param rows copy show name, base data field and must-select flags, and store the
                // other settings as a JSON string in other_tag.
                if (PREFIX_PARAM.equals(entryPrefix)) {
                    Map<String, Object> paramMap = cardDataSetConfigMap.get(entryPrefix);
                    if (paramMap.get(key) != null) {
                        CardDataSetFilterParam param = (CardDataSetFilterParam) paramMap.get(key);
                        this.getModel().setValue(entryPrefix + SUFFIX_SHOWNAME, param.getParamShowName(), rowIndex);
                        this.getModel().setValue(entryPrefix + "bdfield", param.getParamBDField(), rowIndex);
                        this.getModel().setValue(entryPrefix + "mustselect", param.isParamMustSelect(), rowIndex);
                        this.getModel().setValue(entryPrefix + "reportmustselect", param.isParamReportMustSelect(), rowIndex);
                        this.getModel().setValue(entryPrefix + "other_tag", JSONObject.toJSONString(param.getOther()), rowIndex);
                    }
                }

                // Advances only when a row was added, keeping rowIndex equal to the index of the
                // next appended row.
                rowIndex++;
            }

        }
    }

    private void handleStatisticDependFields(CardDataSetStatistic statistic) {
        // Appends one statistic's comma-separated dependency keys to the cached list, starting a
        // new list when the cache is empty. For example, cache [a] and keys 'b,c' give [a, b, c].
        // Duplicates are kept, which lets statistic_deleteentry later remove just one statistic's
        // share.
        String cacheStatisticDependFieldKeysStr = this.getPageCache().get("statisticdependfieldkeys");
        List<String> cacheStatisticDependFieldKeysList = null;
        if(StringUtils.isNotEmpty(cacheStatisticDependFieldKeysStr)){
            cacheStatisticDependFieldKeysList = (List<String>)SerializationUtils.fromJsonString(cacheStatisticDependFieldKeysStr,List.class);
        }else{
            cacheStatisticDependFieldKeysList = new ArrayList<>(10);
        }
        String statisticDependFieldKeys = statistic.getStatisticDependFieldKeys();
        if(StringUtils.isNotEmpty(statisticDependFieldKeys)){
            cacheStatisticDependFieldKeysList.addAll(Arrays.asList(statisticDependFieldKeys.split(",")));
        }
        this.getPageCache().put("statisticdependfieldkeys",SerializationUtils.toJsonString(cacheStatisticDependFieldKeysList));

    }

    /**
     * 校验选择的数据集是否被页面引用
     *
     * @param pkId
     * @return true，被引用；false，没被引用。
     */
    private boolean checkDSBeUsed(Long pkId) {
        // Queries card records whose wbdscardinfo.dsconfig equals this pk through
        // WbCardRepository. Any match shows an error and returns true, which cancels the save; a
        // null or empty result returns false.
        QFilter datasetIdFilter = new QFilter("wbdscardinfo.dsconfig", "=", pkId);
        DynamicObject[] wbCardDyns = new WbCardRepository().query("id,name,number", new QFilter[]{datasetIdFilter});
        if (wbCardDyns != null && wbCardDyns.length > 0) {
            this.getView().showErrorNotification(ResManager.loadKDString("该数据集已被页面引用，不能修改。", "CardDataSetConfigReportFormPlugin_1", "hrmp-hrobs-formplugin", new Object[0]));
            return true;
        }
        return false;
    }

    /**
     * 维度或指标为空的校验
     *
     * @return 维度和指标都未配置的话，返回true。
     */
    private boolean checkGroupAndStatisticIsEmpty() {
        DynamicObjectCollection groupentryList = this.getView().getModel().getEntryEntity( "groupentryentity");
        DynamicObjectCollection statisticentryList = this.getView().getModel().getEntryEntity( "statisticentryentity");
        // Fails only when both grids are empty; one dimension with no statistics passes. The error
        // is shown here, so callers only need to cancel.
        if (groupentryList.isEmpty() && statisticentryList.isEmpty()) {
            this.getView().showErrorNotification(ResManager.loadKDString("请设置该数据集中维度或指标。", "CardDataSetConfigReportFormPlugin_2", "hrmp-hrobs-formplugin", new Object[0]));
            return true;
        }
        return false;
    }

    /**
     * 预览
     */
    private void previewClick() {

        // Opens hrobs_dspreview as a 960 by 580 pixel modal. No branch of closedCallBack matches
        // hrobs_dspreview_close, so closing the preview changes nothing here.
        FormShowParameter param = new FormShowParameter();
        param.setFormId("hrobs_dspreview");
        param.getOpenStyle().setShowType(ShowType.Modal);
        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");
        param.getOpenStyle().setInlineStyleCss(css);
        param.setHasRight(true);
        param.setCloseCallBack(new CloseCallBack(this, "hrobs_dspreview_close"));
        // 拼参数
        DynamicObjectCollection groupentryList = this.getView().getModel().getEntryEntity(PREFIX_GROUP + ENTRYENTITY);
        DynamicObjectCollection statisticentryList = this.getView().getModel().getEntryEntity(PREFIX_STATISTIC + ENTRYENTITY);
        // Passes one key/showname map per dimension row, followed by one per statistic row, in
        // grid order. For example, dimension dept and statistic cnt give [{key: dept, showname:
        // …}, {key: cnt, showname: …}].
        List<Map<String, String>> previewKeyMapList = new ArrayList<>();
        if (!groupentryList.isEmpty()) {
            previewKeyMapList.addAll(groupentryList.stream().map(group -> {
                Map<String, String> previewKeyMap = new HashMap<>(16);
                previewKeyMap.put("key", group.getString("groupkey"));
                previewKeyMap.put(SUFFIX_SHOWNAME, group.getString("groupshowname"));
                return previewKeyMap;
            }).collect(Collectors.toList()));
        }
        if (!statisticentryList.isEmpty()) {
            previewKeyMapList.addAll(statisticentryList.stream().map(statistic -> {
                Map<String, String> previewKeyMap = new HashMap<>(16);
                previewKeyMap.put("key", statistic.getString("statistickey"));
                previewKeyMap.put(SUFFIX_SHOWNAME, statistic.getString("statisticshowname"));
                return previewKeyMap;
            }).collect(Collectors.toList()));
        }
        param.setCustomParam("previewKeyMapList", previewKeyMapList);
        this.getView().showForm(param);
    }

    /**
     * 维度下钻字典
     */
    private void drillingdrlClick() {
        // 1、获取维度焦点行
        int currentRowIndex = this.getModel().getEntryCurrentRowIndex("groupentryentity");
        DynamicObjectCollection groupentryList = this.getModel().getEntryEntity("groupentryentity");
        DynamicObject groupFocusRow = groupentryList.get(currentRowIndex);

        FormShowParameter param = new FormShowParameter();
        param.setFormId("hrobs_datasetdrilldic");
        param.getOpenStyle().setShowType(ShowType.Modal);
        StyleCss css = new StyleCss();
        css.setWidth("440px");
        css.setHeight("580px");
        param.getOpenStyle().setInlineStyleCss(css);
        param.setHasRight(true);
        // 组装树节点
        TreeNode rootNode = new TreeNode("", groupFocusRow.getString("groupkey"), groupFocusRow.getString("groupshowname"), groupFocusRow.getString("groupkey"));
        String drilldicJson = groupFocusRow.getString("groupdrilldic_tag");
        if (StringUtils.isNotEmpty(drilldicJson)) {
            List<CardDataSetDrill> drillList = JSONObject.parseArray(drilldicJson, CardDataSetDrill.class);
            for (CardDataSetDrill drill : drillList) {
                TreeNode node = new TreeNode(rootNode.getId(), drill.getDrillKey(), drill.getDrillName().getLocaleValue(), drill.getDrillKey());
                rootNode.addChild(node);
            }
            // The tree is passed only when the row has a drill dictionary; otherwise the dialog
            // opens without the groupdrilldic parameter.
            param.setCustomParam("groupdrilldic", SerializationUtils.toJsonString(rootNode));
        }
        this.getView().showForm(param);
    }

    /**
     * 已有配置信息（云）
     *
     * @param pkId
     */
    private void initCardDataSetConfig(Long pkId) {
        // Called from beforeBindData for a new form with a pk id. It fetches the design config,
        // caches its JSON as newentryClick does, sets reporttype and refills all three grids. A
        // null config leaves the form blank.
        CardDataSetConfig cardDataSetConfig = CardDataSetServiceHelper.getDesignConfig(pkId, new CardDataSetReq());

        if (cardDataSetConfig != null) {
            // 放入缓存
            this.getPageCache().put(CACHE_CARDDATASETCONFIG_BY_MSERVICE, JSON.toJSONString(cardDataSetConfig));
            // 单据基础信息
            this.getModel().setValue("reporttype", cardDataSetConfig.getReportType());
            // 维度
            fillEntryentity(PREFIX_GROUP, cardDataSetConfig);
            // 指标
            fillEntryentity(PREFIX_STATISTIC, cardDataSetConfig);
            // 筛选条件
            fillEntryentity(PREFIX_PARAM, cardDataSetConfig);
        }
    }

    /**
     * 填充分录
     *
     * @param entryPrefix
     * @param cardDataSetConfig
     */
    private void fillEntryentity(String entryPrefix, CardDataSetConfig cardDataSetConfig) {
        // 清空之前的分录
        deleteEntryentity(entryPrefix);
        // 直接创建，前台页面需要刷新后再显示
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // 开启model的初始化
        model.beginInit();
        // Columns are added to the TableValueSetter in the same order as the values in each addRow
        // array: the four common columns first, then each grid's extras. The two orders must stay
        // aligned, or values land in the wrong columns.
        TableValueSetter vs = new TableValueSetter();
        vs.addField(entryPrefix + SUFFIX_KEY);
        vs.addField(entryPrefix + SUFFIX_NAME);
        vs.addField(entryPrefix + SUFFIX_SHOWNAME);
        vs.addField(entryPrefix + SUFFIX_FIELDTYPE);

        if (PREFIX_GROUP.equals(entryPrefix)) {
            // Each branch returns early when its list is null or empty; the old rows have already
            // been deleted by then.
            if (cardDataSetConfig.getDimensionList() == null || cardDataSetConfig.getDimensionList().isEmpty()) {
                return;
            }
            Iterator<CardDataSetDimension> iterator = cardDataSetConfig.getDimensionList().iterator();
            vs.addField(entryPrefix + "bdfield");
            vs.addField(entryPrefix + "isdrilling");
            vs.addField(entryPrefix + "drilldic_tag");
            vs.addField(entryPrefix + "issort");
            while (iterator.hasNext()) {
                CardDataSetDimension next = iterator.next();
                // Field type is written by its id. Drill dictionary and sort flag follow the extra
                // columns in the order they were added.
                vs.addRow(new Object[]{
                        next.getGroupKey(),
                        next.getGroupName(),
                        next.getGroupShowName(),
                        next.getGroupFieldType().getId(),
                        next.getGroupBDField(),
                        next.isGroupIsDrilling(),
                        next.getGroupDrillDic(),
                        next.isGroupIssort()});
            }
            // Rows are batch-created and endInit is called only when at least one row was added;
            // the grid is then refreshed on the view.
            if (vs.getCount() != 0) {
                model.batchCreateNewEntryRow(entryPrefix + ENTRYENTITY, vs);
                model.endInit();// 这个很重要
                getView().updateView(entryPrefix + ENTRYENTITY);
            }
        } else if (PREFIX_STATISTIC.equals(entryPrefix)) {
            if (cardDataSetConfig.getStatisticList() == null || cardDataSetConfig.getStatisticList().isEmpty()) {
                return;
            }
            Iterator<CardDataSetStatistic> iterator = cardDataSetConfig.getStatisticList().iterator();
            vs.addField(entryPrefix + "dependfieldkeys");
            vs.addField(entryPrefix + "dependfields_tag");
            vs.addField(entryPrefix + "issort");
            while (iterator.hasNext()) {
                CardDataSetStatistic next = iterator.next();
                //把依赖的字段keys，放到缓存中，删除字段时，需要校验
                handleStatisticDependFields(next);
                vs.addRow(new Object[]{next.getStatisticKey(),
                        next.getStatisticName(),
                        next.getStatisticShowName(),
                        next.getStatisticFieldType().getId(),
                        next.getStatisticDependFieldKeys(),
                        next.getStatisticDependFields(),
                        next.isStatisticIssort()});
            }
            if (vs.getCount() != 0) {
                model.batchCreateNewEntryRow(entryPrefix + ENTRYENTITY, vs);
                model.endInit();// 这个很重要
                getView().updateView(entryPrefix + ENTRYENTITY);
            }
        } else if (PREFIX_PARAM.equals(entryPrefix)) {
            if (cardDataSetConfig.getFilterParamList() == null || cardDataSetConfig.getFilterParamList().isEmpty()) {
                return;
            }
            Iterator<CardDataSetFilterParam> iterator = cardDataSetConfig.getFilterParamList().iterator();
            vs.addField(entryPrefix + "bdfield");
            vs.addField(entryPrefix + "mustselect");
            vs.addField(entryPrefix + "reportmustselect");
            vs.addField(entryPrefix + "other_tag");
            while (iterator.hasNext()) {
                CardDataSetFilterParam next = iterator.next();
                // The param's other settings are stored as a JSON string, the same format
                // f7dataToEntry writes to other_tag.
                vs.addRow(new Object[]{
                        next.getParamKey(),
                        next.getParamName(),
                        next.getParamShowName(),
                        next.getParamFieldType().getId(),
                        next.getParamBDField(),
                        next.isParamMustSelect(),
                        next.isParamReportMustSelect(),
                        JSONObject.toJSONString(next.getOther())
                });
            }
            if (vs.getCount() != 0) {
                model.batchCreateNewEntryRow(entryPrefix + ENTRYENTITY, vs);
                model.endInit();// 这个很重要
                getView().updateView(entryPrefix + ENTRYENTITY);
            }
        }


    }

    /**
     * 删除数据集配置维度或指标数据
     */
    private void deleteEntryentity(String entryPrefix) {
        // 查询数据集配置实体数据，有就先做删除处理
        int fieldRowCount = this.getModel().getEntryRowCount(entryPrefix + ENTRYENTITY);
        // Removes every row of the grid by passing all indexes from 0 to count-1; an empty grid is
        // left untouched.
        if (fieldRowCount > 0) {
            this.getModel().deleteEntryRows(entryPrefix + ENTRYENTITY, getRowIndexes(fieldRowCount));
        }
    }

    /**
     * 删除数据集配置维度或指标时，拼装行号数组
     *
     * @param rowCount 行数
     * @return 0 到 rowCount-1 的行号数组
     */
    private int[] getRowIndexes(int rowCount) {
        // For example, a rowCount of 3 gives [0, 1, 2], and 0 gives an empty array.
        int[] intArray = new int[rowCount];
        for (int rowI = 0; rowI < intArray.length; rowI++) {
            intArray[rowI] = rowI;
        }
        return intArray;
    }
}
