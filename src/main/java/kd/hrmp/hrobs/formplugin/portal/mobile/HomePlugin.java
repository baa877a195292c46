/*
 * Builds the mobile home page from the mobile portal scheme layout. While control metadata loads,
 * it adds one empty flex panel to the root panel for each card layout entry. After data binding,
 * it fills each panel by opening that card's mobile form inside it. The two passes read the layout
 * separately and pair panels with cards by list position, so both must see the same entries in the
 * same order. onGetControl gives the dynamic panel keys real containers, and a hyperlink opens the
 * privacy page.
 */
package kd.hrmp.hrobs.formplugin.portal.mobile;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrobs.business.domain.repository.PortalSchemeLayoutRepository;
import kd.hrmp.hrobs.business.domain.service.corporateculture.ICorporateCultureService;
import kd.hrmp.hrobs.common.constants.PortalSchemeLayoutConstants;
import kd.hrmp.hrobs.common.enums.CardTypeEnum;
import kd.hrmp.hrobs.common.enums.TerminalEnum;
import kd.hrmp.hrobs.formplugin.utils.CustomControlUtils;
import kd.hrmp.hrobs.formplugin.utils.ShowFormUtils;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @description: 移动端首页
 */
public final class HomePlugin extends AbstractMobFormPlugin {

    private static final Log LOGGER = LogFactory.getLog(HomePlugin.class);

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs args) {
        super.loadCustomControlMetas(args);
        // The layout is looked up for the mobile terminal with no second criterion. If nothing is
        // found, metadata loading stops with a business exception, so the page never renders
        // without a layout.
        DynamicObject portalSchemeLayout = PortalSchemeLayoutRepository.getRepository().findPortalSchemeLayout(TerminalEnum.MOBILE, null);
        if (ObjectUtils.isEmpty(portalSchemeLayout)) {
            throw new KDBizException(ResManager.loadKDString("首页方案布局不存在，请检查方案配置是否正确。",
                    "HomePlugin_10", "hrmp-hrobs-formplugin", new Object[0]));
        }

        DynamicObjectCollection cardLayouts = portalSchemeLayout.getDynamicObjectCollection("entryentity");
        // 定义总flexpanelap容器
        FlexPanelAp flexPanelAp = CustomControlUtils.customFlexPane("flexpanelap", null, null, null, null, null);

        // The panel index i is the only link to the card entry; afterBindData targets the same
        // "cardflexpanel" + i key for entry i.
        for (int i = 0; i < cardLayouts.size(); i++) {
            // 定义每个卡片容器
            FlexPanelAp cardFlex = CustomControlUtils.customFlexPane("cardflexpanel" + i, null, null, null, null, null);
            // Grow and shrink are set to 0 for each card panel, so the flex layout neither
            // stretches nor squeezes the cards.
            CustomControlUtils.setControlApGrowAndShrink(cardFlex, 0, 0);
            flexPanelAp.getItems().add(cardFlex);
        }

        // Only the "items" part of the built control is sent, keyed by id "flexpanelap", so the
        // card panels are placed inside the existing panel with that key.
        Map<String, Object> params = new HashMap<>(16);
        params.put("id", "flexpanelap");
        params.put("items", flexPanelAp.createControl().get("items"));

        args.getItems().add(params);
    }

    @Override
    public void onGetControl(OnGetControlArgs args) {
        super.onGetControl(args);
        String key = args.getKey();
        // Panels created at runtime have no control in the form's static metadata. Without this
        // container, the view could not target them with showForm or deliver their clicks.
        if (key.startsWith("cardflexpanel")) {
            // 动态创建控件
            Container container = new Container();
            container.setKey(key);
            container.setView(getView());
            //设置事件监听
            container.addClickListener(this);

            args.setControl(container);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //获取方案预设
        DynamicObject portalSchemeLayout = PortalSchemeLayoutRepository.getRepository().findPortalSchemeLayout(TerminalEnum.MOBILE, null);
        DynamicObjectCollection cardLayouts = portalSchemeLayout.getDynamicObjectCollection("entryentity");

        for (int i = 0; i < cardLayouts.size(); i++) {
            DynamicObject cardLayout = cardLayouts.get(i);
            DynamicObject card = cardLayout.getDynamicObject("card");
            String formId = null;
            // Example: a card of type 1040 with a bound mobile form number opens that form. If the
            // number is empty, it falls through to the type's default mobile form below, just like
            // any other type.
            long cardTypeId = card.getLong("cardtype.id");
            // 卡片类型为1040时使用卡片绑定的移动端表单，否则使用类型默认的
            if (cardTypeId == PortalSchemeLayoutConstants.CARD_TYPE_1040.longValue()) {
                formId = card.getString("mobbindform.number");
            }

            if (HRStringUtils.isEmpty(formId)) {
                CardTypeEnum cardType = CardTypeEnum.getById(cardTypeId);
                formId = cardType.getMobileFormId();
            }

            // 员工卡片在未配置组织文化时使用简版表单
            if (HRStringUtils.equals(formId, "hrobs_mob_empinfocard")) {
                String corporateCulture = ICorporateCultureService.getInstance().getCorporateCulture();
                if (HRStringUtils.isEmpty(corporateCulture)) {
                    formId = "hrobs_mob_empinfo_simple";
                }
            }

            MobileFormShowParameter formShowParameter = ShowFormUtils.buildMobileFormShowParameter("cardflexpanel" + i, formId, null, OperationStatus.VIEW);
            // The card's id is appended to this view's page id, which gives each embedded card a
            // page id of its own under the home page.
            String pageId = getView().getPageId() + card.getString("id");
            LOGGER.info("HomePlugin_pageId:{}", pageId);
            formShowParameter.setPageId(pageId);
            // Card forms such as the micro-app and custom-template cards read cardId and
            // cardLayoutId to build their title and content.
            formShowParameter.setCustomParam("cardId", card.getLong("id"));
            formShowParameter.setCustomParam("cardLayoutId", cardLayout.getLong("id"));
            getView().showForm(formShowParameter);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 绑定隐私政策点击事件
        addClickListeners("hyperlinkap");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Only the privacy hyperlink is handled here; clicks on card containers reach super.click
        // and nothing else.
        if (HRStringUtils.equals(key, "hyperlinkap")) {
            // 打开隐私政策
            MobileFormShowParameter formShowParameter = ShowFormUtils.buildMobileFormShowParameter(null, "hrobs_mob_privacy", ShowType.Floating, OperationStatus.VIEW);
            getView().showForm(formShowParameter);
        }
    }
}
