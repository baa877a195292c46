/*
 * Drives the edit form that configures a card data set from a design configuration returned by
 * CardDataSetServiceHelper.getDesignConfig. The form has four entry grids: group, statistic, param
 * and auth. Each grid's field names are built as prefix + suffix, for example "group" + "key"
 * gives "groupkey". When the form opens in add-new status with a data set id, the config is
 * fetched once, cached as JSON in the page cache, and used to fill all four grids. The toolbar
 * "newentry" items reuse that cached JSON to open a field picker, and the picker's close callback
 * replaces one grid's rows with the picked fields, filled in from the cached config by field key.
 */
package kd.hrmp.hrobs.formplugin.workbench.datasetconfig;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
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
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetDimension;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetFilterParam;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetStatistic;
import kd.hr.hbp.common.workbench.hr.carddataset.model.HRCardDataSetAuth;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.helper.CardDataSetServiceHelper;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbCardRepository;

/**
 * 卡片数据集配置页面编辑插件
 *
 */
public final class CardDataSetConfigFormPlugin extends HRCoreBaseBillEdit {
    
    /* 日志操作类 */
    private static final Log LOG = LogFactory.getLog(CardDataSetConfigFormPlugin.class);
    
    /**
     * Keys of the toolbars above the four entry grids; registerListener wires each one to
     * itemClick so that its newentry item can open the field picker.
     */
    private static final String GROUPTOOLBARAP = "grouptoolbarap";
    private static final String STATISTICTOOLBARAP = "statistictoolbarap";
    private static final String PARAMTOOLBARAP = "paramtoolbarap";
    private static final String AUTHTOOLBARAP = "authtoolbarap";
    
    /* 页面缓存全局设计微服务接口结果 */
    private static final String CACHE_CARDDATASETCONFIG_BY_MSERVICE = "cardDataSetConfigByMservice";
    
    /**
     * A toolbar item whose key contains this text is handled by newentryClick; the same key must
     * also contain one of the prefixes below to choose the grid.
     */
    private static final String NEWENTRY = "newentry";
    /**
     * The prefixes are joined to the suffixes and to ENTRYENTITY to make model field names, such
     * as "statistic" + "entryentity" = "statisticentryentity". The same prefix is appended to the
     * picker callback id so that the callback can tell which grid to fill.
     */
    private static final String PREFIX_GROUP = "group";
    private static final String PREFIX_STATISTIC = "statistic";
    private static final String PREFIX_PARAM = "param";
    private static final String PREFIX_AUTH = "auth";
    private static final String SUFFIX_KEY = "key";
    private static final String SUFFIX_NAME = "name";
    private static final String SUFFIX_SHOWNAME = "showname";
    private static final String SUFFIX_FIELDTYPE = "fieldtype";
    
    
    /**
     * Entry entity suffix; prefix + ENTRYENTITY names the grid itself, while prefix + SUFFIX_*
     * names the columns in it.
     */
    private static final String ENTRYENTITY = "entryentity";
    
    /**
     * Custom parameter key under which the picker receives the list of config items it may offer.
     */
    private static final String SELECT_FIELD_DATA = "selectFieldData";
    
    /**
     * Callback action id prefix; closedCallBack removes it to get back the grid prefix, so
     * "hrobs_choosefieldpage_param" yields "param".
     */
    private static final String HROBS_CHOOSEFIELDPAGE_PREFIX = "hrobs_choosefieldpage_";
    
    /**
     * Form id of the multi-select field picker list opened by showMserviceFieldForm.
     */
    private static final String HROBS_CHOOSEFIELD_PAGE = "hrobs_choosefield_page";
    
    /**
     * Show-data toolbar item: it is made visible after a successful save and blocked while both
     * the group and statistic grids are empty.
     */
    private static final String BAR_SHOWDATA = "bar_showdata";
    
    /**
     * Hooks item clicks on the main toolbar and on the four grid toolbars into beforeItemClick and
     * itemClick, and hooks the titlevector click into click. Each getControl result is used
     * without a null check, so all five toolbars must exist on the form.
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
        
        Toolbar authtoolbarap = this.getView().getControl(AUTHTOOLBARAP);
        authtoolbarap.addItemClickListener(this);
        
        this.addClickListeners("titlevector");
    }
    
    /**
     * Fills the grids only in ADDNEW status with a pkId that is neither null nor 0. The pkId is
     * cast to Long, so the show parameter must carry a Long key. beginInit/endInit mark the
     * prefilled values as initialization rather than user edits.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        BillShowParameter billShowParameter = (BillShowParameter)this.getView().getFormShowParameter();
        if (OperationStatus.ADDNEW.equals(billShowParameter.getStatus())) {
            Long pkId = (Long)billShowParameter.getPkId();
            if (pkId == null || pkId == 0L) {
                return;
            }
            this.getModel().beginInit();// 打开初始化标识
            // 根据数据集id调用CardDataSetServiceHelper,初始化各个分录数据
            initCardDataSetConfig(pkId);
            this.getModel().endInit();
        }
        
    }
    
    /**
     * On save, checkDSBeUsed runs first and, because of the short-circuit ||, the emptiness check
     * and its message are skipped when the data set is already referenced. Either failure cancels
     * the save. "preview_donothing" only opens the preview built from the current grid rows.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        if (StringUtils.equals("save", formOperate.getOperateKey())) {
            Long pkId = (Long)this.getView().getModel().getDataEntity(true).getPkValue();
            if (this.checkDSBeUsed(pkId) || this.checkGroupAndStatisticIsEmpty()) {
                args.setCancel(true);
            }
        } else if (StringUtils.equals("preview_donothing", formOperate.getOperateKey())) {
            this.previewClick();
        }
    }
    
    /**
     * The show-data item appears only after a save that reports success; a failed or cancelled
     * save leaves its visibility unchanged.
     */
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        if ("save".equals(args.getOperateKey()) && args.getOperationResult().isSuccess()) {
            this.getView().setVisible(true, BAR_SHOWDATA);
        }
    }
    
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String itemKey = evt.getItemKey();
        // Cancels show data when both grids are empty; the check itself shows the error message,
        // so nothing more is needed here.
        if (itemKey.equals(BAR_SHOWDATA)){
            if (checkGroupAndStatisticIsEmpty()){
                evt.setCancel(true);
            }
        }
    }
    
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // Any item whose key contains "newentry" is routed here; newentryClick then picks the grid
        // by checking which prefix the key contains.
        if (itemKey.contains(NEWENTRY)) {
            newentryClick(itemKey);
        }
    }
    
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The cast to Vector assumes the only control registered through addClickListeners is the
        // titlevector vector.
        String key = ((Vector)evt.getSource()).getKey();
        if ("titlevector".equals(key)) {
            Long pkId = (Long)this.getModel().getDataEntity(true).getPkValue();
            this.openDataSetInfoPage(pkId);
        }
    }
    
    /**
     * 打开数据集信息界面
     * 
     * @param pkId
     */
    private void openDataSetInfoPage(Long pkId) {
        // A null pkId opens nothing. The info page opens modally in edit status. Its close
        // callback "carddatasetinfoClose" makes closedCallBack run refresh, so changes saved there
        // show up on this form.
        if (pkId != null) {
            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setFormId("hrobs_carddatasetinfo");
            showParameter.setPkId(pkId);
            showParameter.getOpenStyle().setShowType(ShowType.Modal);// 模态
            showParameter.setStatus(OperationStatus.EDIT);
            showParameter.setBillStatus(BillOperationStatus.EDIT);
            showParameter.setCloseCallBack(new CloseCallBack(this, "carddatasetinfoClose"));
            this.getView().showForm(showParameter);
        }
    }
    
    /*
     * 关闭选择字段弹窗后事件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        // Picker callbacks are matched by "contains" on the prefix. The exact grid is read
        // afterwards from the text that follows the prefix.
        String actionId = evt.getActionId();
        Object returnData = evt.getReturnData();
        if (actionId.contains(HROBS_CHOOSEFIELDPAGE_PREFIX)) {
            // A cancelled picker or an empty selection returns early and leaves the grid's current
            // rows as they were.
            if (returnData == null) {
                return;
            }
            // 从弹窗返回的数据
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection)returnData;
            if (selectedRows.size() <= 0) {
                return;
            }
            // Builds one lookup map per grid from the cached config, keyed by field key. toMap
            // keeps the last item when two share a key, so duplicates in the config do not throw.
            // The map stays empty when nothing is cached.
            String cardDataSetConfigJsonStr = getPageCache().get(CACHE_CARDDATASETCONFIG_BY_MSERVICE);
            Map<String,Map<String,Object>> cardDataSetConfigMap = new HashMap<>(16);
            if (StringUtils.isNotEmpty(cardDataSetConfigJsonStr)) {
                CardDataSetConfig cardDataSetConfig =
                    JSON.parseObject(cardDataSetConfigJsonStr, CardDataSetConfig.class);
                Map<String,Object> dimensionMap = CollectionUtils.emptyIfNull(cardDataSetConfig.getDimensionList()).stream()
                    .collect(Collectors.toMap(CardDataSetDimension::getGroupKey,
                        cardDataSetDimension -> cardDataSetDimension, (oldValue, newValue) -> newValue));
                cardDataSetConfigMap.put(PREFIX_GROUP, dimensionMap);
                
                Map<String,Object> statisticMap = CollectionUtils.emptyIfNull(cardDataSetConfig.getStatisticList()).stream()
                    .collect(Collectors.toMap(CardDataSetStatistic::getStatisticKey,
                        cardDataSetStatistic -> cardDataSetStatistic, (oldValue, newValue) -> newValue));
                cardDataSetConfigMap.put(PREFIX_STATISTIC, statisticMap);
                
                Map<String,Object> filterParamMap = CollectionUtils.emptyIfNull(cardDataSetConfig.getFilterParamList()).stream()
                    .collect(Collectors.toMap(CardDataSetFilterParam::getParamKey,
                        cardDataSetFilterParam -> cardDataSetFilterParam, (oldValue, newValue) -> newValue));
                cardDataSetConfigMap.put(PREFIX_PARAM, filterParamMap);
                // 取其他配置中的控权字段
                Map<String, Object> otherMap = cardDataSetConfig.getOther();
                if (otherMap != null) {
                    List<HRCardDataSetAuth> authList = JSON.parseArray(
                            JSON.toJSONString(cardDataSetConfig.getOther().get(PREFIX_AUTH)), HRCardDataSetAuth.class);
                    if (authList != null && !authList.isEmpty()) {
                        Map<String, Object> authMap =
                                authList.stream().collect(Collectors.toMap(HRCardDataSetAuth::getAuthKey,
                                        hrCardDataSetAuth -> hrCardDataSetAuth, (oldValue, newValue) -> newValue));
                        cardDataSetConfigMap.put(PREFIX_AUTH, authMap);
                    }
                }
            }
            // The grid is emptied first, so the picker's selection, which was preselected with the
            // grid's current rows, replaces the grid's content rather than adding to it. For
            // example, the action id "hrobs_choosefieldpage_group" yields "group".
            if (PREFIX_GROUP.equals(StringUtils.substringAfter(actionId, HROBS_CHOOSEFIELDPAGE_PREFIX))) { // 维度
                deleteEntryentity(PREFIX_GROUP);
                f7dataToEntry(selectedRows,PREFIX_GROUP, cardDataSetConfigMap);
            } else if (PREFIX_STATISTIC.equals(StringUtils.substringAfter(actionId, HROBS_CHOOSEFIELDPAGE_PREFIX))) { // 指标
                deleteEntryentity(PREFIX_STATISTIC);
                f7dataToEntry(selectedRows,PREFIX_STATISTIC,cardDataSetConfigMap);
            } else if (PREFIX_PARAM.equals(StringUtils.substringAfter(actionId, HROBS_CHOOSEFIELDPAGE_PREFIX))) { // 参数
                deleteEntryentity(PREFIX_PARAM);
                f7dataToEntry(selectedRows,PREFIX_PARAM,cardDataSetConfigMap);
            } else if (PREFIX_AUTH.equals(StringUtils.substringAfter(actionId, HROBS_CHOOSEFIELDPAGE_PREFIX))) { // 字段权限
                deleteEntryentity(PREFIX_AUTH);
                f7dataToEntry(selectedRows,PREFIX_AUTH,cardDataSetConfigMap);
            }
        } else if ("carddatasetinfoClose".equals(actionId)) {
            this.getView().invokeOperation("refresh");
        }
    }
    
    /**
     * 工具栏新增菜单点击事件,弹出字段选择界面
     * @param itemKey
     */
    private void newentryClick(String itemKey) {
        // The config comes from the page cache when it is present; otherwise it is fetched by the
        // current entity's id and cached, so later picker callbacks can enrich rows without
        // calling the service again.
        String cardDataSetConfigJsonStr = getPageCache().get(CACHE_CARDDATASETCONFIG_BY_MSERVICE);
        CardDataSetConfig cardDataSetConfig = null;
        if (StringUtils.isNotEmpty(cardDataSetConfigJsonStr)) {
            cardDataSetConfig = JSON.parseObject(cardDataSetConfigJsonStr, CardDataSetConfig.class);
        } else {
            //缓存中没有时查询数据集设计配置并放入页面缓存
            cardDataSetConfig = CardDataSetServiceHelper.getDesignConfig(
                    getModel().getDataEntity().getLong("id"), new CardDataSetReq());
            if (cardDataSetConfig != null) {
                this.getPageCache().put(CACHE_CARDDATASETCONFIG_BY_MSERVICE,
                        JSON.toJSONString(cardDataSetConfig));
            }
        }
        // A null config shows a tip and opens no picker, whichever grid was asked for.
        if (cardDataSetConfig == null) {
            this.getView().showTipNotification(ResManager.loadKDString("微服务未定义任何配置信息。",
                    "HRCardDataSetConfigFormPlugin_3", "hrmp-hrobs-formplugin", new Object[0]));
            return;
        }
        // The prefixes are tested in the order group, statistic, param, auth, so a key containing
        // more than one prefix goes to the first match. Each branch opens the picker only when the
        // config defines items for that grid.
        if (itemKey.contains(PREFIX_GROUP)) {
            if (cardDataSetConfig.getDimensionList() != null && !cardDataSetConfig.getDimensionList().isEmpty()) {
                this.showMserviceFieldForm(PREFIX_GROUP, cardDataSetConfig);
            } else {
                this.getView()
                    .showTipNotification(ResManager.loadKDString("微服务未定义维度配置，不能增行。",
                        "HRCardDataSetConfigFormPlugin_4", "hrmp-hrobs-formplugin", new Object[0]));
            }
        } else if (itemKey.contains(PREFIX_STATISTIC)) {
            if (cardDataSetConfig.getStatisticList() != null && !cardDataSetConfig.getStatisticList().isEmpty()) {
                this.showMserviceFieldForm(PREFIX_STATISTIC, cardDataSetConfig);
            } else {
                this.getView()
                    .showTipNotification(ResManager.loadKDString("微服务未定义指标配置，不能增行。",
                        "HRCardDataSetConfigFormPlugin_5", "hrmp-hrobs-formplugin", new Object[0]));
            }
        } else if (itemKey.contains(PREFIX_PARAM)) {
            if (cardDataSetConfig.getFilterParamList() != null && !cardDataSetConfig.getFilterParamList().isEmpty()) {
                this.showMserviceFieldForm(PREFIX_PARAM, cardDataSetConfig);
            } else {
                this.getView().showTipNotification(
                    ResManager.loadKDString("微服务未定义用户界面可筛选条件，不能增行。", "HRCardDataSetConfigFormPlugin_6",
                        "hrmp-hrobs-formplugin", new Object[0]));
            }
        } else if (itemKey.contains(PREFIX_AUTH)) {
            // For auth, only a non-null "auth" value in the other map is required; an empty list
            // there still opens the picker.
            if (cardDataSetConfig.getOther() != null && cardDataSetConfig.getOther().get(PREFIX_AUTH) != null) {
                this.showMserviceFieldForm(PREFIX_AUTH, cardDataSetConfig);
            } else {
                this.getView()
                    .showTipNotification(ResManager.loadKDString("微服务未定义控权字段，不能增行。",
                        "HRCardDataSetConfigFormPlugin_7", "hrmp-hrobs-formplugin", new Object[0]));
            }
        }
    }
    
    /*
     * 打开选择字段界面
     */
    private void showMserviceFieldForm(String entryPrefixName, CardDataSetConfig cardDataSetConfig) {
        // The grid's entity type provides the picker caption through its display name.
        DynamicObjectType entryType =
            this.getModel().getDataEntity().getDynamicObjectCollection(entryPrefixName + ENTRYENTITY).getDynamicObjectType();
        
        // Builds the preselection ids as "key|name|fieldtypeId" from the current rows. For
        // example, key "dept", name "Department" and type id "1001" give "dept|Department|1001".
        // The picker's row keys must use the same form, because f7dataToEntry splits them on "|".
        // The name is read in the current locale, and LinkedHashSet keeps row order while dropping
        // identical ids.
        int listRowCount = this.getModel().getEntryRowCount(entryPrefixName + ENTRYENTITY);
        Set<String> idSet = new LinkedHashSet<>(listRowCount);
        for (int index = 0; index < listRowCount; index++) {
            String key = (String)this.getModel().getValue(entryPrefixName + SUFFIX_KEY, index);
            ILocaleString name = (ILocaleString)this.getModel().getValue(entryPrefixName + SUFFIX_NAME, index);
            DynamicObject fieldtype =  (DynamicObject) getModel().getValue(entryPrefixName + SUFFIX_FIELDTYPE, index);
            String idStr = String.join("|", key,name.getLocaleValue(),fieldtype.getString("id"));
            idSet.add(idStr);
        }
        ListShowParameter fsp = ShowFormHelper.createShowListForm(HROBS_CHOOSEFIELD_PAGE, true, 2, true);
        // The callback id carries the grid prefix, for example "hrobs_choosefieldpage_auth", which
        // closedCallBack reads back to choose the grid.
        fsp.setCloseCallBack(new CloseCallBack(this, HROBS_CHOOSEFIELDPAGE_PREFIX + entryPrefixName));
        fsp.setSelectedRows(idSet.toArray());
        fsp.setCaption(entryType.getDisplayName().getLocaleValue());
        // Tells the picker which grid it serves and passes the config items it may list for that
        // grid.
        fsp.setCustomParam("entryPrefixName", entryPrefixName);
        if (PREFIX_GROUP.equals(entryPrefixName)) {
            fsp.setCustomParam(SELECT_FIELD_DATA, cardDataSetConfig.getDimensionList());
        } else if (PREFIX_STATISTIC.equals(entryPrefixName)) {
            fsp.setCustomParam(SELECT_FIELD_DATA, cardDataSetConfig.getStatisticList());
        } else if (PREFIX_PARAM.equals(entryPrefixName)) {
            fsp.setCustomParam(SELECT_FIELD_DATA, cardDataSetConfig.getFilterParamList());
        }else if (PREFIX_AUTH.equals(entryPrefixName)) {
            fsp.setCustomParam(SELECT_FIELD_DATA, cardDataSetConfig.getOther().get(PREFIX_AUTH));
        }
        this.getView().showForm(fsp);
    }
    
    /*
     * 将选择的字段及微服务配置数据回填分录
     */
    private void f7dataToEntry(ListSelectedRowCollection selectedRows,String entryPrefix,Map<String, Map<String, Object>> cardDataSetConfigMap) {
        // Collects the keys of rows already in the grid; a picked row whose key is already present
        // is skipped.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(entryPrefix + ENTRYENTITY);
        Set<String> keys = entryEntity.stream().map(entry -> entry.getString(entryPrefix + SUFFIX_KEY)).collect(Collectors.toSet());
        Iterator<ListSelectedRow> iterator = selectedRows.iterator();
        // New rows are appended, so the first one lands at the current row count. rowIndex rises
        // only when a row is created. With 2 existing rows and 3 new picks, the values go to rows
        // 2, 3 and 4.
        int rowIndex = this.getModel().getEntryRowCount(entryPrefix + ENTRYENTITY);
        while (iterator.hasNext()) {
            ListSelectedRow next = iterator.next();
            // The returned primary key is split into infos[0]=key, infos[1]=name and
            // infos[2]=field type id. A name that itself contains "|" would shift these parts.
            String id2Name = next.getPrimaryKeyValue().toString();
            String[] infos = id2Name.split("\\|");
            String key =infos[0];
            if (!keys.contains(key)) {
                this.getModel().createNewEntryRow(entryPrefix + ENTRYENTITY);
                // Name and showname both start as the picked name; fieldtype is set from the id
                // string.
                this.getModel().setValue(entryPrefix + SUFFIX_KEY, infos[0], rowIndex);
                this.getModel().setValue(entryPrefix + SUFFIX_NAME, new LocaleString(infos[1]), rowIndex);
                this.getModel().setValue(entryPrefix + SUFFIX_SHOWNAME, new LocaleString(infos[1]), rowIndex);
                this.getModel().setValue(entryPrefix + SUFFIX_FIELDTYPE, infos[2], rowIndex);
                // Group rows also take bdfield and issort from the cached dimension with the same
                // key; a key missing from the config leaves them unset.
                if (PREFIX_GROUP.equals(entryPrefix)) {
                    Map<String,Object> groupMap = cardDataSetConfigMap.get(entryPrefix);
                    if (groupMap.get(key) != null){
                        CardDataSetDimension group =
                            (CardDataSetDimension)groupMap.get(key);
                        this.getModel().setValue(entryPrefix + "bdfield", group.getGroupBDField(),
                            rowIndex);
                        this.getModel().setValue(entryPrefix + "issort",
                            group.isGroupIssort(), rowIndex);
                    }
                } if (PREFIX_STATISTIC.equals(entryPrefix)) {
                    // Statistic rows take only issort from the cached statistic config.
                    Map<String,Object> statisticMap = cardDataSetConfigMap.get(entryPrefix);
                    if (statisticMap != null && statisticMap.get(key) != null) {
                        CardDataSetStatistic statistic =
                            (CardDataSetStatistic)statisticMap.get(key);
                        this.getModel().setValue(entryPrefix + "issort",
                            statistic.isStatisticIssort(), rowIndex);
                    }
                }else if (PREFIX_PARAM.equals(entryPrefix)) {
                        // Param rows take bdfield, and other_tag receives the param's "other" map
                        // as a JSON string, the same form fillEntryentity writes.
                        Map<String,Object> paramMap = cardDataSetConfigMap.get(entryPrefix);
                        if (paramMap.get(key) != null) {
                            CardDataSetFilterParam param =
                                (CardDataSetFilterParam)paramMap.get(key);                   
                            this.getModel().setValue(entryPrefix + "bdfield", param.getParamBDField(), rowIndex);
                            this.getModel().setValue(entryPrefix + "other_tag",
                                JSONObject.toJSONString(param.getOther()), rowIndex);
                        }
                    
                } else if (PREFIX_AUTH.equals(entryPrefix)) {
                    // Auth rows take only bdfield from the cached auth item.
                    Map<String,Object> authMap = cardDataSetConfigMap.get(entryPrefix);
                    if (authMap.get(key) != null) {
                        HRCardDataSetAuth auth = (HRCardDataSetAuth)authMap.get(key);                   
                        this.getModel().setValue(entryPrefix + "bdfield", auth.getAuthBDField(), rowIndex);
                    }
                } 
                rowIndex++;
            }
        }
    }
    
    /**
     * 检查数据集是否被使用
     * @param pkId
     * @return
     */
    private boolean checkDSBeUsed(Long pkId) {
        // Looks for cards whose wbdscardinfo.dsconfig points at this data set. Only whether any
        // card exists matters, so a narrow field list is queried. Any match shows an error and
        // returns true, which cancels the save.
        QFilter datasetIdFilter = new QFilter("wbdscardinfo.dsconfig", "=", pkId);
        DynamicObject[] wbCardDyns = new WbCardRepository().query("id,name,number", new QFilter[] {datasetIdFilter});
        if (wbCardDyns != null && wbCardDyns.length > 0) {
            this.getView()
                .showErrorNotification(ResManager.loadKDString("该数据集已被页面引用，不能修改。", "HRCardDataSetConfigFormPlugin_1",
                    "hrmp-hrobs-formplugin", new Object[0]));
            return true;
        }
        return false;
    }
    
    /**
     * 检查维度和指标
     * @return
     */
    private boolean checkGroupAndStatisticIsEmpty() {
        // Returns true and shows an error only when both the group and statistic grids have no
        // rows; the param and auth grids are not checked.
        DynamicObjectCollection groupentryList = this.getView().getModel().getEntryEntity("groupentryentity");
        DynamicObjectCollection statisticentryList = this.getView().getModel().getEntryEntity("statisticentryentity");
        if (groupentryList.isEmpty() && statisticentryList.isEmpty()) {
            this.getView().showErrorNotification(ResManager.loadKDString("请设置该数据集中维度或指标。",
                "HRCardDataSetConfigFormPlugin_2", "hrmp-hrobs-formplugin", new Object[0]));
            return true;
        }
        return false;
    }
    
    /**
     * 预览数据集，打开预览
     */
    private void previewClick() {
        // Opens the preview modally at 960x580 pixels. It passes a list of key/showname maps, with
        // group rows first and then statistic rows, each in grid order. For example, group "dept"
        // plus statistic "cnt" gives [{key:dept,...},{key:cnt,...}]. The rows are read from the
        // grids, including unsaved edits.
        FormShowParameter param = new FormShowParameter();
        param.setFormId("hrobs_dspreview");
        param.getOpenStyle().setShowType(ShowType.Modal);
        StyleCss css = new StyleCss();
        css.setWidth("960px");//超过width会自动显示横向滚动条
        css.setHeight("580px");//超过height会自动显示纵向滚动条
        param.getOpenStyle().setInlineStyleCss(css);
        param.setHasRight(true);
        param.setCloseCallBack(new CloseCallBack(this, "hrobs_dspreview_close"));
        DynamicObjectCollection groupentryList = this.getView().getModel().getEntryEntity("groupentryentity");
        DynamicObjectCollection statisticentryList = this.getView().getModel().getEntryEntity("statisticentryentity");
        List<Map<String,String>> previewKeyMapList = new ArrayList<>();
        if (!groupentryList.isEmpty()) {
            previewKeyMapList.addAll(groupentryList.stream().map(group -> {
                Map<String,String> previewKeyMap = new HashMap<>(16);
                previewKeyMap.put("key", group.getString("groupkey"));
                previewKeyMap.put("showname", group.getString("groupshowname"));
                return previewKeyMap;
            }).collect(Collectors.toList()));
        }
        if (!statisticentryList.isEmpty()) {
            previewKeyMapList.addAll(statisticentryList.stream().map(statistic -> {
                Map<String,String> previewKeyMap = new HashMap<>(16);
                previewKeyMap.put("key", statistic.getString("statistickey"));
                previewKeyMap.put("showname", statistic.getString("statisticshowname"));
                return previewKeyMap;
            }).collect(Collectors.toList()));
        }
        param.setCustomParam("previewKeyMapList", previewKeyMapList);
        this.getView().showForm(param);
    }
    
    /**
     * 新增态，根据数据集配置初始化分录数据
     * @param pkId
     */
    private void initCardDataSetConfig(Long pkId) {
        // Fetches the design config for the data set id and caches its JSON for newentryClick and
        // closedCallBack. A null result leaves the grids and the cache untouched.
        CardDataSetConfig cardDataSetConfig = CardDataSetServiceHelper.getDesignConfig(pkId, new CardDataSetReq());
        if (cardDataSetConfig != null) {
            this.getPageCache().put(CACHE_CARDDATASETCONFIG_BY_MSERVICE, JSON.toJSONString(cardDataSetConfig));
            //维度
            fillEntryentity(PREFIX_GROUP, cardDataSetConfig);
            //指标
            fillEntryentity(PREFIX_STATISTIC, cardDataSetConfig);
            //参数
            fillEntryentity(PREFIX_PARAM, cardDataSetConfig);
            fillEntryentity(PREFIX_AUTH, cardDataSetConfig);
        }
    }
    
    /**
     * Replaces one grid with the config's items through a single batch insert. The
     * TableValueSetter columns are key, name, showname and fieldtype, then the grid-specific
     * columns, and every addRow array must list values in exactly that column order.
     */
    private void fillEntryentity(String entryPrefix,CardDataSetConfig cardDataSetConfig) {
        this.deleteEntryentity(entryPrefix);
        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        model.beginInit();
        TableValueSetter vs = new TableValueSetter();
        vs.addField(entryPrefix + SUFFIX_KEY);
        vs.addField(entryPrefix + SUFFIX_NAME);
        vs.addField(entryPrefix + SUFFIX_SHOWNAME);
        vs.addField(entryPrefix + SUFFIX_FIELDTYPE);
        if (PREFIX_GROUP.equals(entryPrefix)) {
            // With no dimensions the method returns after the old rows were deleted, so the grid
            // is left empty.
            if (cardDataSetConfig.getDimensionList() == null || cardDataSetConfig.getDimensionList().isEmpty()) {
                return;
            }
            Iterator<CardDataSetDimension> iterator = cardDataSetConfig.getDimensionList().iterator();
            vs.addField(entryPrefix + "bdfield");
            vs.addField(entryPrefix + "issort");
            while (iterator.hasNext()) {
                CardDataSetDimension next = iterator.next();
                // The config name fills both name and showname, and fieldtype is stored by the
                // field type's id.
                vs.addRow(new Object[] {next.getGroupKey(), next.getGroupName(),next.getGroupName(),next.getGroupFieldType().getId(),next.getGroupBDField(),next.isGroupIssort()});
            }
            // 没有数据时不批量创建分录行
            if (vs.getCount() != 0) {
                // After the batch insert the model leaves init mode, and updateView pushes the new
                // rows to the client grid.
                model.batchCreateNewEntryRow(entryPrefix + ENTRYENTITY, vs);
                model.endInit();
                this.getView().updateView(entryPrefix + ENTRYENTITY);
            }
        } else if (PREFIX_STATISTIC.equals(entryPrefix)) {
            if (cardDataSetConfig.getStatisticList() == null || cardDataSetConfig.getStatisticList().isEmpty()) {
                return;
            }
            Iterator<CardDataSetStatistic> iterator = cardDataSetConfig.getStatisticList().iterator();
            vs.addField(entryPrefix + "issort");
            while (iterator.hasNext()) {
                CardDataSetStatistic next = iterator.next();
                // Statistic rows add only issort after the four common columns.
                vs.addRow(new Object[] {next.getStatisticKey(), next.getStatisticName(),next.getStatisticName(),next.getStatisticFieldType().getId(),next.isStatisticIssort()});
            }
            // 没有数据时不批量创建分录行
            if (vs.getCount() != 0) {
                model.batchCreateNewEntryRow(entryPrefix + ENTRYENTITY, vs);
                model.endInit();
                this.getView().updateView(entryPrefix + ENTRYENTITY);
            }
        }else if (PREFIX_PARAM.equals(entryPrefix)) {
            if (cardDataSetConfig.getFilterParamList() == null || cardDataSetConfig.getFilterParamList().isEmpty()) {
                return;
            }
            Iterator<CardDataSetFilterParam> iterator = cardDataSetConfig.getFilterParamList().iterator();
            vs.addField(entryPrefix + "bdfield");
            vs.addField(entryPrefix + "other_tag");
            while (iterator.hasNext()) {
                CardDataSetFilterParam next = iterator.next();
                // Param rows add bdfield and the param's "other" map as a JSON string in
                // other_tag.
                vs.addRow(new Object[] {next.getParamKey(), next.getParamName(),next.getParamName(),next.getParamFieldType().getId(),next.getParamBDField(),JSONObject.toJSONString(next.getOther())});
            }
            // 没有数据时不批量创建分录行
            if (vs.getCount() != 0) {
                model.batchCreateNewEntryRow(entryPrefix + ENTRYENTITY, vs);
                model.endInit();
                this.getView().updateView(entryPrefix + ENTRYENTITY);
            }
        } else if (PREFIX_AUTH.equals(entryPrefix)) { 
            if (cardDataSetConfig.getOther() == null) {
                return;
            }
            // Auth items are read from the untyped "other" map and round-tripped through JSON to
            // get typed objects; a missing "other" map or an empty list leaves the grid empty.
            List<HRCardDataSetAuth> authList = JSON.parseArray(JSON.toJSONString(cardDataSetConfig.getOther().get(PREFIX_AUTH)), HRCardDataSetAuth.class);
            if (authList == null || authList.isEmpty()) {
                return;
            }
            Iterator<HRCardDataSetAuth> iterator = authList.iterator();
            vs.addField(entryPrefix + "bdfield");
            while (iterator.hasNext()) {
                HRCardDataSetAuth next = iterator.next();
                vs.addRow(new Object[] {next.getAuthKey(), next.getAuthName(),next.getAuthName(),next.getAuthFieldType().getId(),next.getAuthBDField()});
            }
            // 没有数据时不批量创建分录行
            if (vs.getCount() != 0) {
                model.batchCreateNewEntryRow(entryPrefix + ENTRYENTITY, vs);
                model.endInit();
                this.getView().updateView(entryPrefix + ENTRYENTITY);
            }
        }
    }
    
    /**
     * 删除分录所有行
     * @param entryPrefix
     */
    private void deleteEntryentity(String entryPrefix) {
        // Deletes every row by passing all indices at once; a grid with no rows skips the call.
        int fieldRowCount = this.getModel().getEntryRowCount(entryPrefix + ENTRYENTITY);
        if (fieldRowCount > 0) {
            this.getModel().deleteEntryRows(entryPrefix + ENTRYENTITY, getRowIndexes(fieldRowCount));
        }
    }
    
    /**
     * Returns the indices 0 to rowCount-1; for example, 3 gives {0, 1, 2}, and 0 gives an empty
     * array.
     */
    private int[] getRowIndexes(int rowCount) {
        int[] intArray = new int[rowCount];
        for (int rowI = 0; rowI < intArray.length; rowI++) {
            intArray[rowI] = rowI;
        }
        return intArray;
    }
    
}
