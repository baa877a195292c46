/*
 * Shows one tab page per enabled, audited care type that has a warning scene, and opens the care
 * person list for the selected type inside that page. At bind time it reads the care types,
 * rebuilds the "tabap" items as "tabpageap_<id>" pages and activates one of them. onGetControl
 * supplies runtime Tab and TabPage instances with this plugin as listener, which lets tab
 * selection reach tabSelected. There, the type id is taken back out of the key, rechecked, and the
 * embedded list is shown. When that list closes, this form closes too.
 */
package kd.hrmp.hrobs.formplugin.carebless;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.TabAp;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrobs.formplugin.utils.CustomControlUtils;
import kd.hrmp.hrobs.formplugin.utils.ShowFormUtils;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * 描述: 关怀祝福对象表单动态加载模块.<br>
 *
 */
public final class CareBlessPersonFormPlugin extends AbstractFormPlugin implements TabSelectListener {

    private static final Log LOG = LogFactory.getLog(CareBlessPersonFormPlugin.class);

    private static final String CARE_TYPE_ID = "CARE_TYPE_ID";

    private static final String CLOSE_CALLBACK_PERSON = "CLOSE_CALLBACK_PERSON";

    /**
     * Bound to "hrobs_empcaretype" and shared by the bind-time query and the per-tab recheck.
     */
    private final HRBaseServiceHelper careBlessTypeHelper;

    public CareBlessPersonFormPlugin() {

        this.careBlessTypeHelper = new HRBaseServiceHelper("hrobs_empcaretype");
    }

    @Override
    public void preOpenForm(final PreOpenFormEventArgs e) {

        super.preOpenForm(e);
        final FormShowParameter formShowParameter = e.getFormShowParameter();
        formShowParameter.setCaption(ResManager.loadKDString("祝福TA", "CareBlessPersonFormPlugin_1", "hrmp-hrobs-formplugin"));
    }

    /**
     * 动态加载tab页签控件插件添加TabSelectListener
     *
     * @param args
     */
    @Override
    public void onGetControl(final OnGetControlArgs args) {

        super.onGetControl(args);
        final String key = args.getKey();
        // Because the tab's items are replaced at runtime, the control is built here with this
        // plugin registered as its select listener.
        if (HRStringUtils.equals(key, "tabap")) {
            final Tab tab = new Tab();
            tab.setKey(key);
            tab.setView(this.getView());
            tab.addTabSelectListener(this);

            args.setControl(tab);
            return;
        }

        // Every dynamically generated page key starts with "tabpageap", so each one gets a TabPage
        // with this plugin as click listener.
        if (HRStringUtils.startsWithIgnoreCase(key, "tabpageap")) {
            final TabPage tabPage = new TabPage();
            tabPage.setKey(key);
            tabPage.setView(this.getView());
            tabPage.addClickListener(this);
            args.setControl(tabPage);
        }
    }

    /**
     * 重新设置tab数据逻辑
     *
     * @param event
     */
    @Override
    public void beforeBindData(final EventObject event) {

        super.beforeBindData(event);
        final FormShowParameter formShowParameter = this.getView().getFormShowParameter();

        final String selectFields = "id,name,number";
        // Keeps only care types with status C, enable 1 and a non-zero warning scene id.
        final QFilter[] qFilters = new QFilter[] {
                new QFilter("status", "=", "C").and("enable", "=", "1").and("warnscene.id", "!=", 0L)
        };
        final DynamicObject[] careTypeArr = this.careBlessTypeHelper.query(selectFields, qFilters);

        // With no matching types, the tab keeps its designed items and no page is activated.
        if (careTypeArr.length == 0) {
            LOG.info("blessTypeArr.length == 0");
            return;
        }

        final TabAp tabAp = this.createTabAp(careTypeArr);
        if (tabAp == null) {
            LOG.info("tabAp is null");
            return;
        }

        // 动态更新界面控件
        final Map<String, Object> params = new HashMap<>(16);
        params.put("id", "tabap");
        params.put("items", tabAp.createControl().get("items"));
        this.getView().updateControlMetadata("tabap", params);

        // 获取到所有TabPage的key
        final List<String> tabPageKeys = new ArrayList<>(careTypeArr.length);
        for (final DynamicObject careTypeDyn : careTypeArr) {
            // These keys follow the same "tabpageap_%s" format as createTabAp, so the activation
            // check below compares like with like.
            final String tabPageKey = String.format("tabpageap_%s", careTypeDyn.getLong("id"));
            tabPageKeys.add(tabPageKey);
        }

        final Tab tab = this.getView().getControl("tabap");
        final Long careTypeId = formShowParameter.getCustomParam(CARE_TYPE_ID);
        final String activeTab;
        // The CARE_TYPE_ID custom parameter is read as a Long. It wins only if it matches a built
        // page; with pages for 3 and 5 and a parameter of 5, "tabpageap_5" is active, and anything
        // else falls back to the first page.
        if (careTypeId != null && tabPageKeys.contains(String.format("tabpageap_%s", careTypeId))) {
            activeTab = String.format("tabpageap_%s", careTypeId);
        } else {
            activeTab = tabPageKeys.get(0);
        }
        tab.activeTab(activeTab);
    }

    private TabAp createTabAp(final DynamicObject[] careTypeArr) {

        if (careTypeArr == null || careTypeArr.length == 0) {
            return null;
        }
        final TabAp tabAp = CustomControlUtils.customTabAp("tabap", null, 1);

        // 所有的页签添加到tab中
        for (final DynamicObject careTypeDy : careTypeArr) {
            final long careTypeId = careTypeDy.getLong("id");
            final ILocaleString careTypeName = careTypeDy.getLocaleString("name");
            // The page title is built from the care type name's value for the current locale.
            final LocaleString careTypeLocaleName = new LocaleString(careTypeName.getLocaleValue());
            final String tabPageKey = String.format("tabpageap_%s", careTypeId);

            final TabPageAp tabPageAp =
                    CustomControlUtils.customTabPageAp(tabPageKey, careTypeLocaleName, tabAp.getId());
            tabAp.getItems().add(tabPageAp);
        }
        return tabAp;
    }

    /**
     * 关怀类型切换事件，切换后在页签中展示关怀对象
     *
     * @param event
     */
    @Override
    public void tabSelected(final TabSelectEvent event) {

        final String tabKey = event.getTabKey();
        // A key such as "tabpageap_123" splits into "tabpageap" and "123", and element 1 is taken
        // as the care type id.
        final String[] tabKeySplit = tabKey.split("_");

        LOG.info("tabSelected_tabKey:{}", tabKey);

        if (tabKeySplit.length < 2) {
            LOG.info("tabKeySplit.length < 2");
            return;
        }
        final String careTypeIdStr = tabKeySplit[1];
        long careTypeId = 0L;
        // A non-numeric id leaves careTypeId at 0, and the query still runs with that value.
        if (NumberUtils.isCreatable(careTypeIdStr)) {
            careTypeId = Long.parseLong(careTypeIdStr);
        }
        final String selectFields = "id,name,number";
        final QFilter[] qFilters = new QFilter[] {
                new QFilter("status", "=", "C").and("enable", "=", "1").and("id", "=", careTypeId)
        };
        // Rechecks at selection time that the type is still audited and enabled, and returns
        // without showing anything if it is not.
        final DynamicObject[] careTypeArr = this.careBlessTypeHelper.queryOriginalArray(selectFields, qFilters);

        if (careTypeArr.length == 0) {
            LOG.info("blessTypeArr.length == 0");
            return;
        }
        // The list is shown in a container, with the selected tab key passed as its target.
        final ListShowParameter listShowParameter = ShowFormUtils.buildListShowParameter(event.getTabKey(),
                "hrobs_carepersonlist", ShowType.InContainer, null);
        listShowParameter.setShowTitle(false);
        listShowParameter.setHasRight(true);
        // The care type id is passed to the list as the string taken from the tab key.
        listShowParameter.setCustomParam("HROBS_CARE_TYPE", careTypeIdStr);
        listShowParameter.setCloseCallBack(new CloseCallBack(this, CLOSE_CALLBACK_PERSON));
        this.getView().showForm(listShowParameter);
    }

    @Override
    public void closedCallBack(final ClosedCallBackEvent closedCallBackEvent) {

        super.closedCallBack(closedCallBackEvent);
        final String actionId = closedCallBackEvent.getActionId();
        // Only the close of the embedded person list, identified by this action id, closes this
        // form.
        if (CLOSE_CALLBACK_PERSON.equals(actionId)) {
            this.getView().close();
        }
    }

}
