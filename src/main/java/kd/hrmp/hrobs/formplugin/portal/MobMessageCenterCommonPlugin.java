/*
 * Builds the mobile message-centre page for one card. Each mobile card process record becomes a
 * tab page captioned with its process type name and task count, and selecting a tab opens that
 * type's mobile list inside it in view status. beforeBindData reads cardId, builds the tab
 * metadata with createTabAp, and pushes the pages into the tabap control. It then activates the
 * tab named by the selectProcessType show parameter, or the first tab. onGetControl creates live
 * controls for the runtime keys so tabSelected is called. Keys follow tabpageap_<process type
 * value>, and tabSelected splits the key to get the type back.
 */
package kd.hrmp.hrobs.formplugin.portal;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.list.MobileListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.TabAp;
import kd.bos.metadata.form.container.TabPageAp;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrobs.business.domain.repository.CardProcessRepository;
import kd.hrmp.hrobs.business.domain.service.process.IMessageCenterService;
import kd.hrmp.hrobs.common.enums.ProcessTypeEnum;
import kd.hrmp.hrobs.common.enums.TerminalEnum;
import kd.hrmp.hrobs.common.utils.ComboUtils;
import kd.hrmp.hrobs.formplugin.utils.CustomControlUtils;
import kd.hrmp.hrobs.formplugin.utils.ShowFormUtils;

/**
 * 消息中心（移动端）-主页面 插件
 */
public final class MobMessageCenterCommonPlugin extends AbstractMobFormPlugin implements TabSelectListener {

    private static final Log LOGGER = LogFactory.getLog(MobMessageCenterCommonPlugin.class);


    /**
     * The tabap control and its pages are created at runtime, so each key gets a control here. The
     * Tab registers this plugin as its select listener, which is what routes selections to
     * tabSelected.
     */
    @Override
    public void onGetControl(OnGetControlArgs args) {
        super.onGetControl(args);
        String key = args.getKey();

        if (HRStringUtils.equals(key, "tabap")) {
            Tab tab = new Tab();
            tab.setKey(key);
            tab.setView(this.getView());
            tab.addTabSelectListener(this);
            args.setControl(tab);
            return;
        }

        if (HRStringUtils.startsWithIgnoreCase(key, "tabpageap")) {
            TabPage tabPage = new TabPage();
            tabPage.setKey(key);
            tabPage.setView(this.getView());
            tabPage.addClickListener(this);
            args.setControl(tabPage);
        }
    }

    /**
     * Returns null if the card has no mobile process records. Otherwise it returns one page per
     * record, in repository order, keyed tabpageap_<value>. Each caption holds a mobile task count
     * fetched while building.
     */
    private TabAp createTabAp(Long cardId) {

        TabAp tabAp = CustomControlUtils.customTabAp("tabap", null, 1);

        DynamicObject[] cardProcessArrays = CardProcessRepository.getRepository()
                .queryByCardId(cardId, TerminalEnum.MOBILE, "processtype,color");

        if (cardProcessArrays.length == 0) {
            LOGGER.info("cardProcessArrays.length == 0");
            return null;
        }

        for (DynamicObject cardProcess : cardProcessArrays) {
            ProcessTypeEnum processType = ProcessTypeEnum.getByValue(cardProcess.getString("processtype"));

            LocaleString processTypeName = ComboUtils.getComboOptionName(cardProcess, "processtype");

            int count = IMessageCenterService.getInstance()
                    .getTaskCountByType(processType, TerminalEnum.MOBILE, null);

            String tabPageKey = String.format("tabpageap_%s", processType.getValue());
            TabPageAp tabPageAp = CustomControlUtils
                    .customTabPageAp(tabPageKey, getTabPageName(processTypeName, count), tabAp.getId());
            tabAp.getItems().add(tabPageAp);
        }

        return tabAp;
    }

    private LocaleString getTabPageName(LocaleString processTypeName, int count) {
        return new LocaleString(String.format("%s(%s)",
                processTypeName.getLocaleValue(), IMessageCenterService.getInstance().getDisplayCount(count)));
    }


    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();

        // cardId must arrive as a Long or the assignment throws. When it is absent, no tabs are built.
        Long cardId = formShowParameter.getCustomParam("cardId");
        if (cardId == null) {
            LOGGER.info("cardId == null");
            return;
        }

        // This query duplicates the one in createTabAp; its result is used only to list the keys
        // for choosing the active tab.
        DynamicObject[] cardProcessArrays = CardProcessRepository.getRepository()
                .queryByCardId(cardId, TerminalEnum.MOBILE, "processtype,color");
        if (cardProcessArrays.length == 0) {
            LOGGER.info("cardProcessArrays.length == 0");
            return;
        }

        TabAp tabAp = createTabAp(cardId);

        if (tabAp == null) {
            LOGGER.info("tabAp == null");
            return;
        }

        Map<String, Object> params = new HashMap<>(16);
        params.put("id", "tabap");
        // Only the items of the generated metadata replace the pages of the existing tabap
        // control.
        params.put("items", tabAp.createControl().get("items"));
        this.getView().updateControlMetadata("tabap", params);


        // Keys are rebuilt exactly as createTabAp formats them, so each one names a page that was
        // just pushed.
        List<String> tabPageKeys = new ArrayList<>(cardProcessArrays.length);
        for (DynamicObject cardProcess : cardProcessArrays) {
            ProcessTypeEnum processType = ProcessTypeEnum.getByValue(cardProcess.getString("processtype"));

            String tabPageKey = String.format("tabpageap_%s", processType.getValue());
            tabPageKeys.add(tabPageKey);
        }

        // Unlike the PC page, only the show parameter decides the preselected type; no page cache
        // is read.
        String processType = formShowParameter.getCustomParam("selectProcessType");
        Tab tab = this.getView().getControl("tabap");
        String activeTab;
        if (!HRStringUtils.isEmpty(processType) && tabPageKeys.contains(String.format("tabpageap_%s", processType))) {
            activeTab = String.format("tabpageap_%s", processType);
        } else {
            activeTab = tabPageKeys.get(0);
        }

        // selectTab is called in addition to activeTab only when the target is the first tab. For
        // any other tab, only activeTab runs.
        if (HRStringUtils.equals(activeTab, tabPageKeys.get(0))) {
            tab.selectTab(activeTab);
        }

        tab.activeTab(activeTab);
    }

    @Override
    public void tabSelected(TabSelectEvent event) {
        String tabKey = event.getTabKey();
        // The type is the second "_" segment of the key; for example, tabpageap_abc yields abc. A
        // key with no underscore is logged and ignored.
        String[] tabKeySplit = tabKey.split("_");
        if (tabKeySplit.length < 2) {
            LOGGER.info("tabKeySplit.length < 2");
            return;
        }

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String processType = tabKeySplit[1];
        ProcessTypeEnum processTypeEnum = ProcessTypeEnum.getByValue(processType);

        Long cardId = formShowParameter.getCustomParam("cardId");
        if (cardId == null) {
            LOGGER.info("cardId == null");
            return;
        }

        DynamicObject[] cardProcessArrays = CardProcessRepository.getRepository()
                .queryByCardId(cardId, TerminalEnum.MOBILE, "processtype,color");
        if (cardProcessArrays.length == 0) {
            LOGGER.info("cardProcessArrays.length == 0");
            return;
        }

        // The mobile list opens inside the selected tab page, in VIEW status, using the mobile
        // form id of the process type.
        MobileListShowParameter parameter = ShowFormUtils
                .buildMobileListShowParameter(event.getTabKey(), processTypeEnum.getMobileFormId(), ShowType.InContainer,
                        OperationStatus.VIEW);

        // This locates the record for the selected tab to refresh its caption with a new count and
        // to pass the localized name to the list. If nothing matches, the list opens without
        // processTypeName.
        for (DynamicObject cardProcess : cardProcessArrays) {
            String tabPageKey = String.format("tabpageap_%s",
                    ProcessTypeEnum.getByValue(cardProcess.getString("processtype")).getValue());
            if (!HRStringUtils.equals(tabKey, tabPageKey)) {
                continue;
            }

            LocaleString processTypeName = ComboUtils.getComboOptionName(cardProcess, "processtype");
            parameter.setCustomParam("processTypeName", processTypeName.getLocaleValue());

            int count = IMessageCenterService.getInstance()
                    .getTaskCountByType(processTypeEnum, TerminalEnum.MOBILE, null);

            TabPage tabPage = this.getView().getControl(tabKey);
            tabPage.setText(getTabPageName(processTypeName, count));
            this.getView().updateView(tabKey);
            break;
        }


        parameter.setHasRight(true);
        // The list receives the raw key segment as processType and the mobile terminal value as
        // terminal.
        parameter.setCustomParam("processType", processType);
        parameter.setCustomParam("terminal", TerminalEnum.MOBILE.getValue());

        this.getView().showForm(parameter);
    }
}
