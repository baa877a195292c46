/*
 * Backs a team-employee detail page: it fills a header card from HR records for one assignment,
 * steers a tab container, and builds anchor links for embedded forms as they load. Custom
 * parameters passed in when the page opens (assignmentId, empposorgrelId, employeeId, selectedTab)
 * drive the whole flow. preOpenForm restores the last tab, beforeBindData loads each info block
 * and records which embedded forms may add anchors, and afterBindData applies the tab choice and
 * seeds the anchor control. beforeShowEmbedForm then appends one anchor per embedded form, keeping
 * the growing anchor list in the page cache so each call extends the previous ones.
 */
package kd.hrmp.hrobs.formplugin.team;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AnchorItems;
import kd.bos.entity.Tips;
import kd.bos.ext.form.control.AnchorControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;
import kd.bos.form.control.embedform.BeforeShowEmbedFormEvent;
import kd.bos.form.control.embedform.EmbedForm;
import kd.bos.form.control.embedform.EmbedFormListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.AdvConAp;
import kd.bos.metadata.form.container.AdvConChildPanelAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.embedform.EmbedFormAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.hrmp.hrobs.business.domain.repository.CommonParamRepository;
import kd.hrmp.hrobs.business.team.TeamEmpHelper;
import kd.hrmp.hrobs.business.workbench.hr.service.HRPIService;

import org.apache.commons.collections.MapUtils;

/**
 * Acts as its own listener for tab switches, bill-list filtering, hyperlink clicks and
 * embedded-form display, so every handler shares this view's model and page cache.
 */
public final class TeamEmpDetailFormPlugin extends AbstractFormPlugin implements TabSelectListener, SetFilterListener, HyperLinkClickListener, EmbedFormListener{

    private static final Log LOG=LogFactory.getLog(TeamEmpDetailFormPlugin.class);
    /**
     * key/value :
     *       key：内置表单标识
     *       value：锚点标识
     *        满足 不需要 key=value 的，可以按照默认逻辑。
     *        不满足的，则需要根据 SHOW_EMBEDFORM_KEYS 等字段来进行特殊跳转锚点。
     */
    private static final Map<String,String> EMBED_MAP = new ConcurrentHashMap<>();
    /**
     * Page-cache key for the JSON list of anchor items built so far by beforeShowEmbedForm.
     */
    private static final String CACHE_ANCHOR_ITEMS = "anchorctrol_items";
    /**
     * Page-cache key for the JSON list of embedded-form keys collected in setEmbedFormCache;
     * beforeShowEmbedForm adds anchors only for forms in this list.
     */
    private static final String CACHE_EMBED_ITEMS = "embedform_items";
    /**
     * 显示内嵌表单的key
     * hrpi_employee  基本信息
     * hrpi_percontact  联系方式
     */
    private static final Set<String> SHOW_EMBEDFORM_KEYS = ImmutableSetUtil.of("embed_employee","embed_percontact");

    @Override
    public void initialize(){
        super.initialize();
        BillList billList = this.getControl("billlistap");
        // The filter and hyperlink listeners are bound to the billlistap list only, which is why
        // hyperLinkClick can cast its event to the bill-list type.
        billList.addSetFilterListener(this);
        billList.addHyperClickListener(this);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e){
        super.preOpenForm(e);

        FormShowParameter formShowParameter = e.getFormShowParameter();
        Long assignmentId = formShowParameter.getCustomParam("assignmentId");
        // Without card fields for the assignment the method returns before restoring the saved
        // tab, so afterBindData then keeps the default tab.
        Map<Long, Map<String, Object>> cardFieldsMap = HRPIService.queryCardFields(assignmentId);
        if(cardFieldsMap.get(assignmentId)==null){
            LOG.info("EmpInfoService,cardFieldsMap is null");
            return;
        }
        // 读取系统参数缓存下次打开
        DynamicObject commonParam = CommonParamRepository.getRepository().queryByNumber("teamemperdetailpage_selectedtab");
        // A stored common parameter becomes the selectedTab custom parameter, which afterBindData
        // later activates.
        if(commonParam != null){
            formShowParameter.setCustomParam("selectedTab",commonParam.getString("value"));
        }
    }


    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        Tab tab = this.getControl("tabap");
        tab.addTabSelectListener(this);
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        Object source = setFilterEvent.getSource();
        if (source instanceof BillList){
            BillList billList = (BillList) source;
            // Only the billlistap list gets the department-manager filter; other bill lists fall
            // through unchanged.
            if (HRStringUtils.equals(billList.getKey(),"billlistap")){
                // 设置 分录的 部门负责人 过滤条件
                TeamEmpHelper.setDepManagerListFilter(setFilterEvent,getView());
            }
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        // The clicked row's primary key is cast to Long and passed on as the employee id for the
        // lookup in doOpEmpDetail.
        Long primaryKeyValue = (Long)((BillListHyperLinkClickEvent) hyperLinkClickEvent)
            .getCurrentRow()
            .getPrimaryKeyValue();
        doOpEmpDetail(primaryKeyValue);
    }

    private void doOpEmpDetail(Object primaryKeyValue) {
        // 设置 打开弹窗
        Map<String, Object> customParamMap = TeamEmpHelper.queryTeamEmpInfoWithAdminOrg("employee.id", primaryKeyValue);
        LOG.info("TeamEmpDetailFormPlugin#doOpEmpDetail customParamMap:{}",customParamMap);
        // An empty lookup result means no matching person, so an error is shown and no form opens.
        if(customParamMap.isEmpty()){
            getView().showErrorNotification(ResManager.loadKDString("未找到该人员信息，请联系系统管理员。","TeamEmpDetailFormPlugin_5","hrmp-hrobs-formplugin",new Object[0]));
            return;
        }

        // 校验是否属于管控范围的组织
        String appId = TeamEmpHelper.getCheckRightIDAppID(getView().getFormShowParameter());
        Long adminOrgId = (Long)customParamMap.get("adminorgId");
        // The view right is checked against the person's administrative org under the app id taken
        // from this page's show parameters, so a denied user sees an error instead of the detail
        // form.
        if(!TeamEmpHelper.checkAdminOrgViewPermission(appId,adminOrgId)){
            getView().showErrorNotification(ResManager.loadKDString("您没有权限查看该部门负责人信息。","TeamEmpDetailFormPlugin_6","hrmp-hrobs-formplugin",new Object[0]));
            return;
        }

        // The detail form is built with this page's parent page id, so the new form is tied to the
        // same parent as this one.
        FormShowParameter showParameter = TeamEmpHelper.opEmpDetail(customParamMap,getView().getFormShowParameter().getParentPageId(),appId);
        getView().showForm(showParameter);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Map<String, Object> paramMap = getView().getFormShowParameter().getCustomParams();
        // MapUtils.getLong returns null for missing keys; the ids are later unboxed to long by
        // setEmpPosOrgRel, setEmpEntRel and setPerSerLen, so those parameters must be present.
        Long empposorgrelId = MapUtils.getLong(paramMap, "empposorgrelId");
        // 人员任职信息表聚合的id
        Long assignmentId = MapUtils.getLong(paramMap, "assignmentId");
        Long employeeId = MapUtils.getLong(paramMap, "employeeId");
        LOG.info("beforeBindData empposorgrelId {},assignmentId {}，employeeId {}",empposorgrelId,assignmentId,employeeId);

        // 队伍员工(聚合的卡片字段)+员工基本信息部分
        Map<Long,Map<String,Object>> cardFieldsMap = HRPIService.queryCardFields(assignmentId);
        // Without card fields nothing is bound, the embedded-form key cache is never written, and
        // beforeShowEmbedForm therefore adds no anchors.
        if(cardFieldsMap.get(assignmentId)==null){
            LOG.info("EmpInfoService,cardFieldsMap is null");
            return;
        }

        // 1、人员基本信息的内置表单
        getView().getModel().setValue("employee", employeeId);

        // 任职信息表聚合表单
        getView().getModel().setValue("assignment", assignmentId);

        // 人员基本信息部分
        setEmployee(employeeId);

        // 2、任职信息 内置表单
        setEmpPosOrgRel(empposorgrelId);

        // 3、员工内部信息
        setEmpEntRel(employeeId);

        // 4、人员服务期限
        setPerSerLen(assignmentId);

        // 5、人员联系方式
        setPerContact(employeeId);

        //------ LeftView外的内置表单取值处理
        String id = MetadataDao.getIdByNumber(getView().getEntityId(), MetaCategory.Form);
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
        Optional<ControlAp<?>> flexpanelapleft = formMetadata.getItems().stream().filter(item -> "flexpanelapleft".equals(item.getKey())).findFirst();
        flexpanelapleft.ifPresent(controlAp->setEmbedFormCache((FlexPanelAp) controlAp));
    }

    /**
     * 设置内置表单cache
     * @param flexPanelAp
     */
    private void setEmbedFormCache(FlexPanelAp flexPanelAp) {
        List<String> embedKeyList = new ArrayList<>();
        List<ControlAp<?>> items = flexPanelAp.getItems();
        items.forEach(controlAp->{
            if(controlAp instanceof EmbedFormAp){
                embedKeyList.add(controlAp.getKey());
                EMBED_MAP.put(controlAp.getKey(),controlAp.getKey());
            }else if(controlAp instanceof FlexPanelAp){
                // 获取内置表单的Flex
                List<ControlAp<?>> childItems = ((FlexPanelAp) controlAp).getItems();
                if(HRCollUtil.isEmpty(childItems)){
                    // Returning from the lambda only skips this item; the forEach goes on with the
                    // next child.
                    return;
                }
                // Only the first child of a flex panel is checked, so an embedded form placed
                // later in that panel is not recorded.
                ControlAp<?> childControlAp = childItems.get(0);
                if(childControlAp instanceof EmbedFormAp){
                    embedKeyList.add(childControlAp.getKey());
                    EMBED_MAP.put(childControlAp.getKey(), controlAp.getKey());
                }
            }else if(controlAp instanceof AdvConAp){
                List<ControlAp<?>> childItems = ((AdvConAp) controlAp).getItems();
                // 最后一个控件是分叉面板
                ControlAp<?> childControlAp = childItems.get(childItems.size() - 1);
                if(childControlAp instanceof AdvConChildPanelAp){
                    for (ControlAp<?> embedFormItemAp : ((AdvConChildPanelAp) childControlAp).getItems()) {
                        // 分叉面板中可能有：可拖动面板/内置表单
                        // 可拖动面板中的内置表单也需要过滤
                        if(embedFormItemAp instanceof EmbedFormAp){
                            String embedFormItemKey = embedFormItemAp.getKey();
                            embedKeyList.add(embedFormItemKey);
                            // 任职信息需要跳转外层 内置表单容器，所以采用key，value方式
                            EMBED_MAP.put(embedFormItemKey, SHOW_EMBEDFORM_KEYS.contains(embedFormItemKey)? embedFormItemKey : controlAp.getKey());
                        }
                    }
                }
            }
        });
        LOG.info("EMBED_MAP :{}",EMBED_MAP);
        // 缓存LeftView外的内置表单
        this.getPageCache().putBigObject(CACHE_EMBED_ITEMS,SerializationUtils.toJsonString(embedKeyList));
    }


    private String getSelectProperties(String propertyName) {
        // Delegates to the helper with the current data entity, so the selected fields follow the
        // model's property for the given name.
        return TeamEmpHelper.getSelectProperties(getModel().getDataEntity(),propertyName);
    }

    /**
     * 判断并显示基本信息
     * @param employeeId
     */
    private void setEmployee(Long employeeId) {
        // 查询人员信息
        HRBaseServiceHelper empServiceHelper = new HRBaseServiceHelper("hrpi_employee");
        // Limits the load to the current, active version of the person, so at most the matching
        // live record is used.
        QFilter empFilter = new QFilter("id", "=", employeeId);
        empFilter.and(new QFilter("iscurrentversion", "=", "1"));
        empFilter.and(new QFilter("datastatus", "=", "1"));
        DynamicObject[] empQueryArr = empServiceHelper.load(getSelectProperties("employee"), new QFilter[]{empFilter});
        // 人员年龄
        if (empQueryArr != null && empQueryArr.length > 0) {
            DynamicObject empDy = empQueryArr[0];
            // 人员
            getView().getModel().setValue("employee", empDy);
            // 年龄
            int age = empDy.getInt("age");
            // A positive age is shown through the localized age template via MessageFormat, for
            // example 35 fills the {0} slot; zero, negatives or no record hide the age field.
            if (age > 0) {
                getModel().setValue("age", MessageFormat.format(ResManager.loadKDString("{0}岁","TeamEmpDetailFormPlugin_1","hrmp-hrobs-formplugin",new Object[0]), age));
            } else {
                getView().setVisible(false, new String[]{"age"});
            }
        } else {
            getView().setVisible(false, new String[]{"age"});
        }
    }

    /**
     * 任职信息 内置表单
     * @param empposorgrelId 任职id
     */
    private void setEmpPosOrgRel(long empposorgrelId) {
        // 查询任职信息
        HRBaseServiceHelper empPosServiceHelper = new HRBaseServiceHelper("hrpi_empposorgrel");
        QFilter empPosOrgFilter = new QFilter("id", "=", empposorgrelId);
        // Keeps only the latest record in the sequence that is not deleted, so one current
        // assignment row is expected.
        empPosOrgFilter.and(new QFilter("isseqlatestrecord", "=", Boolean.TRUE));
        empPosOrgFilter.and(new QFilter("isdeleted", "=", Character.valueOf('0')));
        DynamicObject[] empPosQueryArr = empPosServiceHelper.load(getSelectProperties("empposorgrel"), new QFilter[]{empPosOrgFilter});
        if ((empPosQueryArr != null) && (empPosQueryArr.length != 0)) {
            DynamicObject empPosOrgRelDy = empPosQueryArr[0];
            getView().getModel().setValue("empposorgrel", empPosOrgRelDy);
            // 优先职位展示，否则岗位显示
            String positionName = empPosOrgRelDy.getString("position.name");
            String jobName = empPosOrgRelDy.getString("job.name");
            // The position name wins when present; otherwise the job name is shown, and the
            // position row is hidden when both are empty.
            String labposition = HRStringUtils.isNotEmpty(positionName) ? positionName : jobName;
            getModel().setValue("labposition", labposition);
            getView().setVisible(HRStringUtils.isNotEmpty(labposition), new String[]{"flexposition","positionicon","labposition"});
            // 让标签提示说明 优化职位/岗位展示
            Vector positionIcon = getView().getControl("positionicon");
            Tips tips = new Tips();
            tips.setType("text");
            tips.setTriggerType("hover");
            tips.setShowIcon(false);
            // The tip text and its resource key are both chosen by whether the position name is
            // empty: key TeamEmpDetailFormPlugin_3 when empty, TeamEmpDetailFormPlugin_2
            // otherwise.
            LocaleString tipsShow = new LocaleString(ResManager.loadKDString(HRStringUtils.isEmpty(positionName)? "职位":"岗位",HRStringUtils.isEmpty(positionName)? "TeamEmpDetailFormPlugin_3":"TeamEmpDetailFormPlugin_2","hrmp-hrobs-formplugin",new Object[0]));
            tips.setContent(tipsShow);
            positionIcon.addTips(tips);

            // Company, administrative-org and workplace rows show only when their names are
            // non-empty.
            getView().setVisible(HRStringUtils.isNotEmpty(empPosOrgRelDy.getString("company.name")),new String[]{"flexcompany"});
            getView().setVisible(HRStringUtils.isNotEmpty(empPosOrgRelDy.getString("adminorg.name")),new String[]{"flexadminorg"});
            getView().setVisible(HRStringUtils.isNotEmpty(empPosOrgRelDy.getString("workplace.name")),new String[]{"flexworkplace"});

            // The department managers are queried and also stored in the page cache by the helper;
            // an empty list hides the manager row.
            List<Map<String, Object>> depManagerList = TeamEmpHelper.queryAndCacheDepManagerList(empposorgrelId, getView().getPageCache());
            if(depManagerList.isEmpty()){
                getView().setVisible(false, new String[]{"flexdepmanager"});
            }
        } else {
            // With no matching assignment record every organisation-related row is hidden in one
            // call.
            getView().setVisible(false, new String[]{"flexcompany","flexadminorg","flexposition","flexdepmanager","flexworkplace"});
        }
    }

    /**
     * 劳动关系及合同 内置表单
     * @param employeeId 人员id
     */
    private void setEmpEntRel(long employeeId) {
        // A missing record or an empty status name both hide the labour-relation status field.
        DynamicObject empEntDy = TeamEmpHelper.queryEmpEntRel(employeeId, getSelectProperties("empentrel"));
        if (empEntDy != null) {
            getView().getModel().setValue("empentrel", empEntDy);
            String laborrelstatus = empEntDy.getString("laborrelstatus.name");
            if (HRStringUtils.isNotEmpty(laborrelstatus)) {
                getModel().setValue("laborrelstatus", laborrelstatus);
            } else {
                getView().setVisible(false, new String[]{"laborrelstatus"});
            }
        } else {
            getView().setVisible(false, new String[]{"laborrelstatus"});
        }
    }

    /**
     * 服务年限 内置表单
     * @param assignmentId 任职
     */
    private void setPerSerLen(long assignmentId) {
        DynamicObject perserlenDy = TeamEmpHelper.queryPerSerLen(assignmentId, getSelectProperties("perserlen"));
        if (perserlenDy != null) {
            getView().getModel().setValue("perserlen", perserlenDy);
            // The helper returns two labels: index 0 for company service years and index 1 for
            // social work age; each null hides its own field.
            String[] labels = TeamEmpHelper.formatServiceYearLabels(perserlenDy);
            if (labels[0] != null) {
                getModel().setValue("comserviceyear", labels[0]);
            } else {
                getView().setVisible(false, new String[]{"comserviceyear"});
            }
            if (labels[1] != null) {
                getModel().setValue("socialworkage", labels[1]);
            } else {
                getView().setVisible(false, new String[]{"socialworkage"});
            }
        } else {
            getView().setVisible(false, new String[]{"comserviceyear", "socialworkage"});
        }
    }

    /**
     * 联系信息 内置表单
     * @param employeeId 人员id
     */
    private void setPerContact(long employeeId) {
        DynamicObject perContactDy = TeamEmpHelper.queryPerContact(employeeId, getSelectProperties("percontact"));
        // The phone row, its label and icon show together only when the contact record has a
        // non-empty phone.
        if (perContactDy != null) {
            getView().getModel().setValue("percontact", perContactDy);
            String phone = perContactDy.getString("phone");
            // 内部电话 + 内部电话标签 + 内部电话icon
            getView().setVisible(HRStringUtils.isNotEmpty(phone), new String[]{"flexphone", "phonerel", "phone"});
        } else {
            // 内部电话 + 内部电话标签 + 内部电话icon
            getView().setVisible(false, new String[]{"flexphone", "phonerel", "phone"});
        }
    }

    @Override
    public void afterBindData(EventObject e){
        super.afterBindData(e);
        Tab tab = this.getControl("tabap");
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String tabKey = formShowParameter.getCustomParam("selectedTab");
        if (HRStringUtils.isNotEmpty(tabKey)) {
            // Activates the tab restored in preOpenForm or recorded by tabSelected; an empty key
            // keeps the default tab.
            tab.activeTab(tabKey);
        }

        // The visible list is taken before the talent-portrait tab may be hidden, so that tab is
        // removed from it by hand below.
        List<String> visibleTabItems = tab.getItems().stream().filter(tabItem -> !tabItem.isInvisible()).map(Control::getKey)
                .collect(Collectors.toList());

        // 设置页签是否显示
        HRMServiceResult hrmServiceResult = getHrmServiceResult();
        // When the talent service result is not a success, the talent-portrait tab is hidden and
        // dropped from the count.
        if (!hrmServiceResult.isSuccess()) {
            getView().setVisible(false, new String[]{"tabpageap_talentportrait"});
            visibleTabItems.remove("tabpageap_talentportrait");
        }

        // 当只有一个页签的时候, 隐藏页签导航
        if (visibleTabItems.size() <= 1) {
            Map<String, Object> map = new HashMap<>();
            map.put("hideNav", true);
            getView().updateControlMetadata("tabap", map);
        }

        // 锚点初始化
        initAnchor();
    }

    /**
     * 锚点初始化
     */
    private void initAnchor(){
        AnchorControl anchorControl = getView().getControl("anchorcontrolap");
        List<AnchorItems> items = new ArrayList<>(10);
        for (int i = 0; i < 50; i++) {
            AnchorItems anchorItems = new AnchorItems();
            anchorItems.setTarget("");
            anchorItems.setCaption("");
            items.add(anchorItems);
        }
        anchorControl.addItems(items);
    }

    @Override
    public void tabSelected(TabSelectEvent evt) {
        String tabKey = evt.getTabKey();
        // Only the talent-portrait tab loads a form; on success the returned form opens inside
        // that tab's container, otherwise the service message is shown as an error.
        if (HRStringUtils.equals(tabKey, "tabpageap_talentportrait")) {
            HRMServiceResult hrmServiceResult = getHrmServiceResult();
            IFormView formView = getView();
            if (hrmServiceResult.isSuccess()) {
                FormShowParameter formShowParameter = (FormShowParameter) hrmServiceResult.getReturnData();
                OpenStyle openStyle = formShowParameter.getOpenStyle();
                openStyle.setShowType(ShowType.InContainer);
                openStyle.setTargetKey(tabKey);
                formView.showForm(formShowParameter);
            } else {
                formView.showErrorNotification(hrmServiceResult.getMessage());
            }
        }
        // 记录切换的页签，作为系统参数
        getView().getFormShowParameter().setCustomParam("selectedTab",tabKey);
    }

    private HRMServiceResult getHrmServiceResult() {
        return HRMServiceResult.fail("");
    }

    /**
     * 内置表单显示前，补充对应的锚点
     * @param event
     */
    @Override
    public void beforeShowEmbedForm(BeforeShowEmbedFormEvent event) {
        String strEmbed = getPageCache().getBigObject(CACHE_EMBED_ITEMS);
        if(HRStringUtils.isBlank(strEmbed)){
            LOG.info("beforeShowEmbedForm-> strEmbed is empty");
            return;
        }

        List<String> embedFormList = SerializationUtils.fromJsonStringToList(strEmbed, String.class);
        EmbedForm embedForm = (EmbedForm)event.getSource();
        String embedFormKey = embedForm.getKey();
        // A missing show parameter cancels the display of this embedded form altogether.
        if(event.getShowParameter() == null){
            LOG.info("beforeShowEmbedForm-> event.getShowParameter() is empty");
            event.setCancel(true);
            return;
        }
        // Forms not collected by setEmbedFormCache still display but get no anchor.
        if(!embedFormList.contains(embedFormKey)){
            LOG.info("beforeShowEmbedForm->!embedFormList.contains(embedFormKey):{},{}",embedFormList,embedFormKey);
            return;
        }
        // -----  事件触发嵌入表单可渲染后 该内置表单触发事件，标识当前内置表单可用。
        //      加载lazy锚点数据,目前缺陷： 当前内置表单打开后，目前不会清除原锚点数据
        String anchorCache = this.getPageCache().getBigObject(CACHE_ANCHOR_ITEMS);
        List<AnchorItems> items;
        // anchorCache缓存了，触发了内置表单为可渲染事件的数据
        if(HRStringUtils.isEmpty(anchorCache)){
            items = new ArrayList<>();
        }else{
            items = SerializationUtils.fromJsonStringToList(anchorCache, AnchorItems.class);
        }
        AnchorItems anchorItems = new AnchorItems();
        anchorItems.setCaption(embedForm.getName().getLocaleValue());
        // The target comes from EMBED_MAP, falling back to the form's own key when no entry
        // exists, so a wrapped form points to its container.
        anchorItems.setTarget(EMBED_MAP.getOrDefault(embedFormKey, embedFormKey));
        items.add(anchorItems);
        // 更新锚点数据
        AnchorControl anchorControl = getView().getControl("anchorcontrolap");
        // The whole accumulated list is passed on each call; for example, the second form to load
        // sends two items, the first one's and its own.
        anchorControl.addItems(items);
        // 更新缓存锚点数据
        this.getPageCache().putBigObject(CACHE_ANCHOR_ITEMS,SerializationUtils.toJsonString(items));
    }
}
