/*
 * Builds a portal card at runtime and opens the app behind any tile a user clicks. When the form
 * loads, loadCustomControlMetas lays out a column-oriented root panel. It holds a title row and a
 * list of app tiles taken from the card layout given by the cardId and cardLayoutId open
 * parameters. Form-type apps appear only if the current user passes a permission check. Each
 * tile's key packs its config fields, joined by "#". onGetControl binds clicks on those keys to
 * this plugin, and showPcView splits the key again to open either a form in the main tab or a URL.
 */
package kd.hrmp.hrobs.formplugin.portal.pc;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hrmp.hrobs.business.domain.service.portal.IAppConfigService;
import kd.hrmp.hrobs.formplugin.utils.HrobsPageUtil;
import kd.hrmp.hrobs.formplugin.utils.ShowFormUtils;

import org.apache.commons.lang3.StringUtils;

public final class PcCommonAppPlugin extends HRDataBaseEdit {

    private static final Log LOGGER = LogFactory.getLog(PcCommonAppPlugin.class);
    private static final String IMAGEKEY = "imagekey";
    private static final String CONTENTFLEXPANELAP = "contentflexpanelap";
    /**
     * Prefix shared by the tile keys that getAppFlex builds and the key checks in onGetControl and
     * click; changing it in one place only would break click handling.
     */
    private static final String APP_FLEX = "appflex";
    private static final String TITLEFLEXPANELAP = "titleflexpanelap";
    private static final String TITLELABELAP = "titlelabelap";
    private static final String LABEL_NAME = "labelname";


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // Only tile keys are handled here. Other clicks, such as the clickable title label, reach
        // only the base class.
        if (key.startsWith(APP_FLEX)) {//应用
            this.showPcView(key);
        }
    }

    /**
     * 如果是业务窗口，按照业务窗口模式构造，打开
     * 如果是查询方案，按照查询方案模式构造，打开
     */
    private void showPcView(String key) {
        // A key such as "appflex#hr_x#0#billformmodel#123#T" splits into formId "hr_x", appsource
        // "0", modeltype "billformmodel", config id 123 and "T" at index 5. The order must match
        // the String.join in getAppFlex; an empty last segment is kept, as index 5 is always read.
        String[] splitStr = key.split("#", -1);
        // appflex#formId#appsource#modeltype#id#businessobjecttype
        String formId = splitStr[1];
        // A formId segment equal to the text "formId" (in any case) is treated as an app with no
        // handling page, so the user sees an error and nothing opens.
        if (formId.equalsIgnoreCase("formId")) {
            this.getView().showErrorNotification(ResManager.loadKDString("未设置应用处理页面，无法跳转", "PcCommonAppPlugin_1", "hrmp-hrobs-formplugin", new Object[0]));
            return;
        }
        String appSource = splitStr[2];
        String modelType = splitStr[3];
        // The config id loads the app's custom parameters. Every form opened below receives them.
        Long appConfigId = Long.valueOf(splitStr[4]);
        Map<String, Object> appCustomParams = IAppConfigService.getInstance().getCustomParams(appConfigId, "0");
        // Appsource "0" opens a form and "1" opens a URL. Any other value does nothing.
        if (HRStringUtils.equals(appSource, "0")) {//打开表单
            String showType = splitStr[5];
            // Joining the parent page id with formId gives the same page id each time the same
            // form is opened from the same parent page.
            String pageId = this.getView().getFormShowParameter().getParentPageId() + formId;
            FormShowParameter formShowParameter;
            // Base, bill and query-list models get their own builders. Any other model type falls
            // back to a dynamic form.
            switch (modelType) {
                case "baseformmodel":
                    formShowParameter = ShowFormUtils.buildBaseModel(showType, formId);
                    break;
                case "billformmodel":
                    formShowParameter = ShowFormUtils.buildBillModel(showType, formId);
                    break;
                case "querylistmodel":
                    formShowParameter = ShowFormUtils.buildQueryListFormModel(formId);
                    break;
                default:
                    formShowParameter = ShowFormUtils.buildDynamicModel(formId);
                    break;
            }

            // A builder may return null. In that case nothing is opened and the custom parameters
            // are not applied.
            if (formShowParameter != null) {
                LOGGER.info("IAppConfigService showPcView entityNumber: {}", formShowParameter.getFormId());
                formShowParameter.setCustomParams(appCustomParams);
                ShowFormUtils.mainTabOpenPage(this.getView(), formShowParameter, pageId);
            }
        } else if (HRStringUtils.equals(appSource, "1")) {//打开链接
            // For links, the whole config is fetched again by id and the URL is read from the
            // "entryentity.url" entry. If that entry is missing, String.valueOf passes the text
            // "null".
            Map<String, Object> appConfigMap = IAppConfigService.getInstance().getAppConfigById(appConfigId, "0");
            LOGGER.info("IAppConfigService_getAppConfigByFormId: {}", appConfigMap);
            getView().openUrl(String.valueOf(appConfigMap.get("entryentity.url")));
        }
    }

    @Override
    public void onGetControl(OnGetControlArgs args) {
        super.onGetControl(args);
        String key = String.valueOf(args.getKey());
        if (key.startsWith(APP_FLEX)) {
            // Tile panels exist only as runtime metadata, so a Container is made for any key with
            // the tile prefix. Registering this plugin as its click listener is what routes tile
            // clicks into click().
            Container container = new Container();
            container.setKey(key);
            container.setView(this.getView());
            // 添加事件监听：
            container.addClickListener(this);
            args.setControl(container);
        }
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs args) {
        super.loadCustomControlMetas(args);
        //根布局 rootflexpanelap
        FlexPanelAp rootflexpanelap = HrobsPageUtil.customFlexPane("rootflexpanelap", null, null, null, null, "150px");
        HrobsPageUtil.setFlexGrowAndShrink(rootflexpanelap, 0, 0);
        rootflexpanelap.setOverflow("visible");
        HrobsPageUtil.setFlexDirection(rootflexpanelap, "column", false, "flex-start", "stretch");

        // 构建标题
        FlexPanelAp cardTitle = this.buildCardTitle(args);
        rootflexpanelap.getItems().add(cardTitle);

        // 构建全部应用列表
        FlexPanelAp allApp = this.buildAllApp(args);
        rootflexpanelap.getItems().add(allApp);

        // 注册根布局
        this.addFlexPanel("rootflexpanelap", rootflexpanelap, args);
    }

    private FlexPanelAp buildCardTitle(LoadCustomControlMetasArgs args) {
        FlexPanelAp titleFlex = new FlexPanelAp();
        titleFlex.setKey(TITLEFLEXPANELAP);
        titleFlex.setHeight(new LocaleString("32px"));
        HrobsPageUtil.setFlexGrowAndShrink(titleFlex, 0, 0);
        titleFlex.setOverflow("visible");
        // The card id comes from the open style's custom parameters as a String. It is not read
        // from the form's custom parameters.
        FormShowParameter formShowParameter = (FormShowParameter) args.getSource();
        String cardIdStr = formShowParameter.getOpenStyle().getCustParam().get("cardId");
        // With no card id, a 32px title row is still returned, only empty, so the root always has
        // two children.
        if (StringUtils.isBlank(cardIdStr)) {
            return titleFlex;
        }
        Long cardId = Long.valueOf(cardIdStr);
        String title = IAppConfigService.getInstance().getCardTitle(cardId);
        // A card without a title also keeps the empty title row.
        if (StringUtils.isEmpty(title)) {
            return titleFlex;
        }
        LabelAp titleLabel = buildTitleLabel(title);
        titleFlex.getItems().add(titleLabel);
        return titleFlex;
    }

    /**
     * The clickable title label: dark 14-size text offset 10px from the top and 20px from the
     * left.
     */
    private LabelAp buildTitleLabel(String title) {
        Style style = new Style();
        Margin margin = new Margin();
        margin.setTop("10px");
        margin.setLeft("20px");
        style.setMargin(margin);
        //标题
        LabelAp titleLabelAp = HrobsPageUtil.customLabel(TITLELABELAP, new LocaleString(title), 14, "#212121");
        titleLabelAp.setStyle(style);
        titleLabelAp.setClickable(true);
        return titleLabelAp;
    }

    private FlexPanelAp buildAllApp(LoadCustomControlMetasArgs args) {
        Padding padding = new Padding();
        padding.setLeft("20px");
        padding.setRight("20px");
        padding.setTop("8px");
        padding.setBottom("20px");
        FlexPanelAp appListFlex = HrobsPageUtil.customFlexPane(CONTENTFLEXPANELAP, null, padding, null, null, null);

        FormShowParameter formShowParameter = (FormShowParameter) args.getSource();
        String cardIdStr = formShowParameter.getOpenStyle().getCustParam().get("cardId");
        String cardLayoutIdStr = formShowParameter.getOpenStyle().getCustParam().get("cardLayoutId");
        // Both the card id and the layout id are needed to look up apps. If either is blank, the
        // padded list panel is returned with no tiles.
        if (StringUtils.isBlank(cardIdStr) || StringUtils.isBlank(cardLayoutIdStr)) {
            return appListFlex;
        }
        Long cardId = Long.valueOf(cardIdStr);
        Long cardLayoutId = Long.valueOf(cardLayoutIdStr);
        LOGGER.warn("cardLayoutId:" + cardLayoutId);
        // 获取卡片布局下的应用列表
        List<Map<String, Object>> appConfigList = IAppConfigService.getInstance().getCardLayoutApps("0", cardId, cardLayoutId);
        if (appConfigList == null || appConfigList.isEmpty()) {
            return appListFlex;
        }
        long userId = RequestContext.get().getCurrUserId();
        String view = "47150e89000000ac"; //查看权限项
        // The index comes from the full list, so skipped apps leave gaps in the key suffixes of
        // each tile's image and title panels, image and label. For example, if app 1 is hidden,
        // the keys are imagekey0 and imagekey2, and each key stays unique.
        for (int i = 0; i < appConfigList.size(); i++) {
            Map<String, Object> appConfig = appConfigList.get(i);
            // Only form apps (appsource "0") are checked against the permission item for view
            // access. Link apps are always shown.
            if ("0".equals(appConfig.get("appsource"))) {
                String formId = (String) appConfig.get("formId");
                boolean checkPermission = false;
                // If the permission call throws, checkPermission stays false, so the app is hidden
                // rather than shown.
                try {
                    checkPermission = PermissionServiceHelper.checkPermission(userId, "hssc", formId, view);
                    LOGGER.info("checkPermission userId:{},formId:{} result:{}", userId, formId, checkPermission);
                } catch (Exception exception) {
                    LOGGER.error(exception);
                    LOGGER.error("checkPermission userId:{},formId:{} result:{}", userId, formId, checkPermission);
                }
                if (!checkPermission) {
                    LOGGER.info("{} permission verification fail!", formId);
                    continue;
                }
            }
            FlexPanelAp appFlex = getAppFlex(appConfig, i);
            appListFlex.getItems().add(appFlex);
        }
        // Overflow is set to auto only when at least one config was returned. The early returns
        // above leave the default.
        appListFlex.setOverflow("auto");
        return appListFlex;
    }

    private FlexPanelAp getAppFlex(Map<String, Object> appConfig, int index) {
        Margin margin = new Margin();
        margin.setTop("16px");
        margin.setRight("28px");
        // Each config value is turned into text with + "", so a null field becomes "null" in the
        // key. The segment order is the one showPcView relies on.
        String apKey = String.join("#", APP_FLEX, appConfig.get("formId") + "", appConfig.get("appsource") + "",
                appConfig.get("modeltype") + "", appConfig.get("id") + "", appConfig.get("businessobjecttype") + "");
        // Each tile has a fixed size and a white background. Its image area sits above its name
        // label in a column.
        FlexPanelAp appFlex = HrobsPageUtil.customFlexPane(apKey, margin, null, null, "96px", "74px");
        appFlex.setOverflow("visible");
        HrobsPageUtil.setFlexGrowAndShrink(appFlex, 0, 0);
        HrobsPageUtil.setFlexDirection(appFlex, "column", false, "flex-start", "stretch");
        appFlex.setBackColor("#ffffff");
        appFlex.setClickable(true);

        //图标Flex，上下布局
        Margin imageMargin = new Margin();
        imageMargin.setBottom("6px");
        // The 6px bottom margin spaces the icon from the label; customFlexPane applies it to the
        // image panel.
        FlexPanelAp appImageFlex = HrobsPageUtil.customFlexPane("appImageFlex" + index, imageMargin, null, null, null, "48px");
        HrobsPageUtil.setFlexGrowAndShrink(appImageFlex, 0, 0);
        appImageFlex.setOverflow("hidden");
        HrobsPageUtil.setFlexDirection(appImageFlex, "column", false, "center", "center");

        //图标
        ImageAp imageAp = this.buildImageAp((String) appConfig.get("systemicon"), index);
        appImageFlex.getItems().add(imageAp);

        FlexPanelAp appTitleFlex = HrobsPageUtil.customFlexPane("appTitleFlex" + index, null, null, null, null, null);
        HrobsPageUtil.setFlexGrowAndShrink(appTitleFlex, 0, 0);
        appTitleFlex.setOverflow("hidden");
        HrobsPageUtil.setFlexDirection(appTitleFlex, "row", false, "center", "flex-start");
        LabelAp titleLabel = this.buildAppTitleLabel(new LocaleString(appConfig.get("name").toString()), index);
        titleLabel.setGrow(0);
        titleLabel.setGrow(1);
        // The label is given the same 96px width as the tile, and its text is centred.
        titleLabel.setWidth(new LocaleString("96px"));
        appTitleFlex.getItems().add(titleLabel);

        appFlex.getItems().add(appImageFlex);
        appFlex.getItems().add(appTitleFlex);
        return appFlex;
    }

    private ImageAp buildImageAp(String imageUrl, int index) {
        ImageAp imageAp = new ImageAp();
        imageAp.setImageKey(imageUrl);
        imageAp.setKey(IMAGEKEY + index);
        imageAp.setHeight(new LocaleString("48px"));
        imageAp.setWidth(new LocaleString("48px"));
        return imageAp;
    }

    private LabelAp buildAppTitleLabel(LocaleString title, int index) {
        //名称
        LabelAp titleLabelAp = HrobsPageUtil.customLabel(LABEL_NAME + index, title, 12, "#666666");
        titleLabelAp.setGrow(0);
        titleLabelAp.setShrink(1);
        titleLabelAp.setTextAlign("center");
        titleLabelAp.setAutoTextWrap(true);
        return titleLabelAp;
    }

    private void addFlexPanel(String id, FlexPanelAp flexPanelAp, LoadCustomControlMetasArgs args) {
        // Only the child items of the built panel's control map are passed on, paired with the
        // target id. The host form then fills its existing container with them.
        Map<String, Object> params = new HashMap<>(16);
        params.put("id", id);
        params.put("items", flexPanelAp.createControl().get("items"));
        args.getItems().add(params);
    }

}
