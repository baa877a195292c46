/*
 * Builds a tabbed message-centre page for one card on the PC terminal. Each card process record
 * becomes a tab page whose caption shows the process type name and a task count, and selecting a
 * tab loads that type's list form inside it. beforeBindData reads the cardId custom parameter and
 * builds the tab metadata through createTabAp. It pushes the pages into the tabap control and
 * activates a tab taken from the page cache, then the selectProcessType show parameter, else the
 * first tab. onGetControl supplies live controls for these runtime keys, so tabSelected receives
 * selections. Keys follow tabpageap_<process type value>, and tabSelected recovers the type from
 * the key.
 */
package kd.hrmp.hrobs.formplugin.portal;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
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
 * 消息中心（PC）-主页面 插件
 */
public final class MessageCenterCommonPlugin extends AbstractFormPlugin implements TabSelectListener {

    private static final Log LOGGER = LogFactory.getLog(MessageCenterCommonPlugin.class);


    /**
     * Returns null when the card has no PC process records. Otherwise it returns a TabAp whose
     * pages follow the repository's record order, each keyed tabpageap_<value> and captioned
     * through getTabPageName. Task counts are fetched once per process, so the captions show
     * counts as of page build.
     */
    private TabAp createTabAp(Long cardId) {

        TabAp tabAp = CustomControlUtils.customTabAp("tabap", null, 1);

        DynamicObject[] cardProcessArrays = CardProcessRepository.getRepository()
                .queryByCardId(cardId, TerminalEnum.PC, "processtype,color");

        if (cardProcessArrays.length == 0) {
            LOGGER.info("cardProcessArrays is null");
            return null;
        }

        for (DynamicObject cardProcess : cardProcessArrays) {
            ProcessTypeEnum processType = ProcessTypeEnum.getByValue(cardProcess.getString("processtype"));

            LocaleString processTypeName = ComboUtils.getComboOptionName(cardProcess, "processtype");

            int count = IMessageCenterService.getInstance().getTaskCountByType(processType, TerminalEnum.PC, null);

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
    public void onGetControl(OnGetControlArgs args) {
        super.onGetControl(args);
        String key = args.getKey();

        // The tab and its pages exist only as runtime metadata, so their controls are created
        // here. Registering this plugin as the tab select listener is what makes tabSelected fire.
        if (HRStringUtils.equals(key, "tabap")) {
            Tab tab = new Tab();
            tab.setKey(key);
            tab.setView(this.getView());
            tab.addTabSelectListener(this);
            args.setControl(tab);
            return;
        }

        // The prefix match ignores case, so every key starting with tabpageap gets a TabPage wired
        // to this plugin as its click listener.
        if (HRStringUtils.startsWithIgnoreCase(key, "tabpageap")) {
            TabPage tabPage = new TabPage();
            tabPage.setKey(key);
            tabPage.setView(this.getView());
            tabPage.addClickListener(this);
            args.setControl(tabPage);
        }
    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();

        // The caller must pass cardId as a Long; any other type throws
        // ClassCastException. A missing cardId leaves the page without tabs.
        Long cardId = formShowParameter.getCustomParam("cardId");
        if (cardId == null) {
            LOGGER.info("cardId is null");
            return;
        }

        // The repository is queried here and again inside createTabAp. This copy is used only to
        // rebuild the key list for choosing the active tab.
        DynamicObject[] cardProcessArrays = CardProcessRepository.getRepository()
                .queryByCardId(cardId, TerminalEnum.PC, "processtype,color");
        if (cardProcessArrays.length == 0) {
            LOGGER.info("cardProcessArrays.length == 0");
            return;
        }

        TabAp tabAp = createTabAp(cardId);

        if (tabAp == null) {
            LOGGER.info("tabAp is null");
            return;
        }

        Map<String, Object> params = new HashMap<>(16);
        params.put("id", "tabap");
        // Only the items of the generated metadata are sent, so the existing tabap control
        // receives the new pages under its own id.
        params.put("items", tabAp.createControl().get("items"));
        this.getView().updateControlMetadata("tabap", params);


        // Keys are rebuilt in the same format and order as in createTabAp, so they name exactly
        // the pages just pushed.
        List<String> tabPageKeys = new ArrayList<>(cardProcessArrays.length);
        for (DynamicObject cardProcess : cardProcessArrays) {
            ProcessTypeEnum processType = ProcessTypeEnum.getByValue(cardProcess.getString("processtype"));

            String tabPageKey = String.format("tabpageap_%s", processType.getValue());
            tabPageKeys.add(tabPageKey);
        }

        IPageCache pageCache = this.getView().getPageCache();
        // A value in the page cache takes precedence; the show parameter is read only when the
        // cache holds nothing for selectProcessType.
        String processType = pageCache.get("selectProcessType");
        if (HRStringUtils.isEmpty(processType)) {
            processType = formShowParameter.getCustomParam("selectProcessType");
        }

        Tab tab = this.getView().getControl("tabap");
        String activeTab;
        // For example, selectProcessType "x" activates tabpageap_x only if the card has that
        // process. An empty or unknown value falls back to the first key, which exists because the
        // array was checked to be non-empty.
        if (!HRStringUtils.isEmpty(processType) && tabPageKeys.contains(String.format("tabpageap_%s", processType))) {
            activeTab = String.format("tabpageap_%s", processType);
        } else {
            activeTab = tabPageKeys.get(0);
        }
        tab.activeTab(activeTab);
    }

    @Override
    public void tabSelected(TabSelectEvent event) {
        String tabKey = event.getTabKey();
        // The process type is the second segment after splitting on "_". For example,
        // tabpageap_abc gives abc, and a key without an underscore is ignored.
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
            LOGGER.info("cardId is null");
            return;
        }

        DynamicObject[] cardProcessArrays = CardProcessRepository.getRepository()
                .queryByCardId(cardId, TerminalEnum.PC, "processtype,color");
        if (cardProcessArrays.length == 0) {
            LOGGER.info("cardProcessArrays.length == 0");
            return;
        }

        // The tab key is used as the target container, so the list renders inside the selected tab
        // page using the PC form id of the process type.
        ListShowParameter listShowParameter = ShowFormUtils
                .buildListShowParameter(event.getTabKey(), processTypeEnum.getPcFormId(), ShowType.InContainer, null);

        // This finds the record for the selected tab, refreshes that tab's caption with a fresh
        // count, and passes the localized type name to the list. If no record matches, the list
        // still opens, only without processTypeName.
        for (DynamicObject cardProcess : cardProcessArrays) {
            String tabPageKey = String.format("tabpageap_%s",
                    ProcessTypeEnum.getByValue(cardProcess.getString("processtype")).getValue());
            if (!HRStringUtils.equals(tabKey, tabPageKey)) {
                continue;
            }

            LocaleString processTypeName = ComboUtils.getComboOptionName(cardProcess, "processtype");
            listShowParameter.setCustomParam("processTypeName", processTypeName.getLocaleValue());

            int count = IMessageCenterService.getInstance().getTaskCountByType(processTypeEnum, TerminalEnum.PC, null);

            TabPage tabPage = this.getView().getControl(tabKey);
            tabPage.setText(getTabPageName(processTypeName, count));
            this.getView().updateView(tabKey);
            break;
        }


        listShowParameter.setHasRight(true);
        // The raw key segment, not the enum, is passed as processType, together with the PC
        // terminal value.
        listShowParameter.setCustomParam("processType", processType);
        listShowParameter.setCustomParam("terminal", TerminalEnum.PC.getValue());

        this.getView().showForm(listShowParameter);
    }
}
