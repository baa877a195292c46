/*
 * Renders one card of micro-app entries on mobile and opens the app the user taps. While metadata
 * loads, it reads the cardId and cardLayoutId passed by the hosting page. It then adds a title
 * panel and a content panel holding one clickable flex per app the user may see. Each app flex key
 * packs everything needed to open the app, joined by '#'. onGetControl turns those keys into
 * click-listening containers, and click hands the key to showMobileView, which splits it to open a
 * form or a URL.
 */
package kd.hrmp.hrobs.formplugin.portal.mobile;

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
import kd.bos.form.plugin.AbstractMobFormPlugin;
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
import kd.hrmp.hrobs.business.domain.service.portal.IAppConfigService;
import kd.hrmp.hrobs.formplugin.utils.HrobsPageUtil;
import kd.hrmp.hrobs.formplugin.utils.ShowFormUtils;

/**
 * @description: 通用微应用
 */
public final class MobCommonAppPlugin extends AbstractMobFormPlugin {

    private static final Log LOGGER = LogFactory.getLog(MobCommonAppPlugin.class);

    /**
     * Prefix of each app icon key; the app's list index is appended so every icon key in the card
     * is distinct.
     */
    private static final String IMAGEKEY = "imagekey";

    private static final String CONTENTFLEXPANELAP = "contentflexpanelap";

    /**
     * Prefix shared by every app flex key. onGetControl and click recognise app entries only by
     * this prefix.
     */
    private static final String APP_FLEX = "appflex";

    /**
     * 卡片标题 flex
     */
    private static final String TITLEFLEXPANELAP = "titleflexpanelap";
    /**
     * 卡片标题Label Key
     */
    private static final String TITLELABELAP = "titlelabelap";
    /**
     * 应用名 label key
     */
    private static final String LABEL_NAME = "labelname";

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        //微应用部分
        if (key.startsWith(APP_FLEX)) {
            showMobileView(key);
        }
    }

    /**
     * 打开入口移动端单据
     * @param flexKey
     */
    private void showMobileView(String flexKey) {
        // Segments follow the layout built in getAppFlex. Example:
        // "appflex#f1#0#billformmodel#42#2" gives formId f1, source 0, model billformmodel, config
        // id 42 and show type 2. A value that itself contains '#' would shift every later segment.
        String[] splitStr = flexKey.split("#");

        String formId = splitStr[1];
        // A form segment equal to the literal text "formId", in any case, is treated as having no
        // target page; the user gets an error notice and nothing opens.
        if (formId.equalsIgnoreCase("formId")) {
            this.getView().showErrorNotification(ResManager.loadKDString("未设置应用处理页面，无法跳转", "MobCommonAppPlugin_3", "hrmp-hrobs-formplugin", new Object[0]));
            return;
        }
        String appSource = splitStr[2];
        String modelType = splitStr[3];
        // Long.valueOf throws NumberFormatException when the id segment is not numeric, for
        // example the text "null" produced from a missing id.
        Long appConfigId = Long.valueOf(splitStr[4]);

        // The app's configured custom params are fetched before branching, but only the form
        // branch passes them on.
        Map<String, Object> appCustomParams = IAppConfigService.getInstance()
                .getCustomParams(appConfigId, "1");
        // 应用来源 0-打开表单 1-打开链接
        if ("0".equals(appSource)) {
            //获取展示类型
            String showType = splitStr[5];
            FormShowParameter formShowParameter;

            // 根据微应用配置的模型类型动态生成表单param
            switch (modelType) {
                case "baseformmodel":
                    formShowParameter = ShowFormUtils.buildBaseFormMobModel(showType, formId);
                    break;
                case "dynamicformmodel":
                    formShowParameter = ShowFormUtils.buildDynamicModel(formId);
                    break;
                case "billformmodel":
                    formShowParameter = ShowFormUtils.buildBillFormModel(showType, formId);
                    break;
                case "querylistmodel":
                    formShowParameter = ShowFormUtils.buildQueryListFormModel(formId);
                    break;
                case "mobilebillformmodel":
                    formShowParameter = ShowFormUtils.buildMobileBillFormModel(showType, formId);
                    break;
                // Any other model type, including a missing one rendered as "null", opens as a
                // plain mobile form.
                default:
                    formShowParameter = ShowFormUtils.buildMobileFormModel(formId);
                    break;
            }
            if (formShowParameter != null) {
                // The configured params are set first and checkRightAppId is put afterwards, so a
                // configured param with the same name is replaced by "hssc".
                formShowParameter.setCustomParams(appCustomParams);
                //供权限校验使用
                formShowParameter.setCustomParam("checkRightAppId", "hssc");
            }
            this.getView().showForm(formShowParameter);
        } else if (HRStringUtils.equals(appSource, "1")) {
            Map<String, Object> appConfigMap = IAppConfigService.getInstance()
                    .getAppConfigById(appConfigId, "1");
            LOGGER.info("IAppConfigService_getAppConfigByNumber: {}", appCustomParams);

            this.getView().openUrl(String.valueOf(appConfigMap.get("entryentity.url")));
        }
    }

    @Override
    public void onGetControl(OnGetControlArgs args) {
        super.onGetControl(args);
        String key = String.valueOf(args.getKey());
        // App flex keys are built at runtime, so a container is supplied here for each one;
        // otherwise clicks on them would never reach click.
        if (key.startsWith(APP_FLEX)) {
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
    public void loadCustomControlMetas(LoadCustomControlMetasArgs args) {
        super.loadCustomControlMetas(args);
        // The title panel is added before the content panel. Each step returns early on its own
        // when its parameters are missing.
        buildCardTitle(args);
        buildAllApp(args);
    }


    /**
     * 构建卡片标题
     * @param args
     */
    private void buildCardTitle(LoadCustomControlMetasArgs args) {
        FormShowParameter formShowParameter = (FormShowParameter) args.getSource();
        Long cardId = formShowParameter.getCustomParam("cardId");
        // A form opened without a cardId, for example outside the home page, simply gets no title
        // panel.
        if (cardId == null) {
            return;
        }
        String title = IAppConfigService.getInstance().getCardTitle(cardId);
        if (title == null || title.isEmpty()) {
            return;
        }
        FlexPanelAp titleFlex = new FlexPanelAp();
        titleFlex.setKey(TITLEFLEXPANELAP);
        // The title row has a fixed height of 36px; the label inside is offset 12px from the top
        // and left by buildTitleLabel.
        titleFlex.setHeight(new LocaleString("36px"));
        LabelAp titleLabel = buildTitleLabel(title);
        titleFlex.getItems().add(titleLabel);
        addFlexPanel(TITLEFLEXPANELAP, titleFlex, args);
    }


    /**
     * 构建标题Label
     * @param title
     * @return LabelAp
     */
    private LabelAp buildTitleLabel(String title) {
        Style style = new Style();
        Margin margin = new Margin();
        margin.setTop("12px");
        margin.setLeft("12px");
        style.setMargin(margin);
        LabelAp titleLabelAp = HrobsPageUtil.customLabel(TITLELABELAP, new LocaleString(title), 14, "#212121");
        titleLabelAp.setFontWeight("bold");
        titleLabelAp.setStyle(style);
        return titleLabelAp;
    }


    /**
     * 根据卡片id获取所有微应用，构建微应用面板
     * @param args
     */
    private void buildAllApp(LoadCustomControlMetasArgs args) {
        // 动态设置微应用内容
        FormShowParameter formShowParameter = (FormShowParameter) args.getSource();
        Long cardId = formShowParameter.getCustomParam("cardId");
        Long cardLayoutId = formShowParameter.getCustomParam("cardLayoutId");
        // Both ids are required to look up the card's apps; if either is missing, the content
        // panel is not added at all.
        if (cardId == null || cardLayoutId == null) {
            return;
        }
        // 获取该卡片下的所有应用
        List<Map<String, Object>> appConfigList = IAppConfigService.getInstance()
                .getCardLayoutApps("1", cardId, cardLayoutId);

        if (appConfigList == null || appConfigList.isEmpty()) {
            return;
        }
        // 总微应用容器
        FlexPanelAp appListFlex = new FlexPanelAp();
        appListFlex.setKey(CONTENTFLEXPANELAP);
        // A fixed 318px width fits three 106px app entries side by side, as sized in getAppFlex
        // and buildImageAp.
        appListFlex.setWidth(new LocaleString("318px"));
        appListFlex.setBackColor("#ffffff");
        Padding padding = new Padding();
        padding.setLeft("6px");
        padding.setBottom("16px");
        Style style = new Style();
        style.setPadding(padding);
        appListFlex.setStyle(style);
        // 权限验证
        long userId = RequestContext.get().getCurrUserId();

        for (int i = 0; i < appConfigList.size(); i++) {
            // 判断权限是否满足
            Map<String, Object> appConfig = appConfigList.get(i);

            //应用来源为0时需校验表单权限，其他来源直接放行
            if ("0".equals(appConfig.get("appsource"))) {
                // 菜单权限校验：查看权限
                String formId = (String) appConfig.get("formId");
                boolean checkPermission = false;
                try {
                    // If the permission call throws, the error is logged and checkPermission stays
                    // false, so that app is hidden.
                    checkPermission = PermissionServiceHelper.checkPermission(userId, "hssc", formId, "47150e89000000ac");
                    LOGGER.info("checkPermission userId:{},formId:{} result:{}", userId, formId, checkPermission);
                } catch (Exception e) {
                    LOGGER.error(e);
                    LOGGER.error("checkPermission userId:{},formId:{} result:{}", userId, formId, checkPermission);
                }
                // 部分应用需特殊校验
                if (!checkPermission || !specialPermission(appConfig)) {
                    LOGGER.info("{} permission verification fail!", formId);
                    continue;
                }
            }
            // The index passed is the position in the full list, not among shown apps. Hidden apps
            // leave gaps in the key suffixes, but the keys stay unique.
            FlexPanelAp appFlex = getAppFlex(appConfig, i);
            appListFlex.getItems().add(appFlex);
        }

        // The content panel is added even when every app was filtered out, leaving it with no
        // items.
        addFlexPanel(CONTENTFLEXPANELAP, appListFlex, args);
    }

    /**
     * 部分应用需要特殊校验权限
     *
     * @param appConfig
     * @return true 权限通过
     */
    private boolean specialPermission(Map<String, Object> appConfig) {
        // 当前用户id
        long userId = RequestContext.get().getCurrUserId();
        String formId = (String) appConfig.get("formId");
        Long id = (Long) appConfig.get("id");
        // The self-help entry form is shown only if the user can view a different form,
        // hdm_regselfhelpbill.
        if ("hdm_selfhelp_entry".equals(formId)) {
            return PermissionServiceHelper.checkPermission(userId, "hssc", "hdm_regselfhelpbill", "47150e89000000ac");
        } else if ("hspp_mobpwdinit".equals(formId)) {
            Map<String, Object> appCustomParams = IAppConfigService.getInstance().
                    getCustomParams(id, "1");
            // Missing custom params are treated as an empty map, so isPerm and isSum are both
            // null. In that case the check falls through to hspp_mobilesalarycal.
            if (appCustomParams == null) {
                appCustomParams = new HashMap<>(16);
            }
            String isPerm = (String) appCustomParams.get("isPerm");
            String isSum = (String) appCustomParams.get("isSum");
            // isPerm为0时无需校验权限
            if ("0".equals(isPerm)) {
                return true;
            }
            // isSum "1" checks the summary slip entity; any other value checks the mobile salary
            // calculation entity.
            String entityNum = "1".equals(isSum) ? "hspp_salaryslipdetailsum" : "hspp_mobilesalarycal";
            return PermissionServiceHelper.checkPermission(userId, "hssc", entityNum, "47150e89000000ac");
        }
        // Every other form needs no check beyond the view permission already granted.
        return true;
    }

    /**
     * 构建appFlex
     * @param appConfig 应用配置数据
     * @param index       应用序号
     * @return appFlex
     */
    private FlexPanelAp getAppFlex(Map<String, Object> appConfig, int index) {
        // key格式：appflex#formId#appsource#modeltype#id#businessobjecttype，用于点击事件跳转
        String apKey = APP_FLEX + "#" + appConfig.get("formId") + "#" + appConfig.get("appsource") + "#" + appConfig.get("modeltype")
                + "#" + appConfig.get("id") + "#" + appConfig.get("businessobjecttype");
        LOGGER.info("apKey: {}", apKey);
        FlexPanelAp appFlex = HrobsPageUtil.customFlexPane(apKey, null, null, null, null, null);

        HrobsPageUtil.setFlexGrowAndShrink(appFlex, 0, 1);
        // Column direction centres the icon above the name inside each entry.
        HrobsPageUtil.setFlexDirection(appFlex, "column", false, "center", "center");
        appFlex.setBackColor("#ffffff");

        appFlex.setOverflow("visible");
        ImageAp imageAp = buildImageAp((String) appConfig.get("systemicon"), index);

        // The label gets the same index suffix as the image, so labels in one card never share a
        // key.
        LabelAp titleLabel = buildAppTitleLabel(new LocaleString(appConfig.get("name").toString()), index);
        titleLabel.setTextAlign("center");
        titleLabel.setWidth(new LocaleString("106px"));
        titleLabel.setAutoTextWrap(true);
        appFlex.setClickable(true);
        appFlex.getItems().add(imageAp);
        appFlex.getItems().add(titleLabel);
        return appFlex;
    }

    /**
     * 构建ImageAp
     * @param imageUrl
     * @param index
     * @return ImageAp
     */
    private ImageAp buildImageAp(String imageUrl, int index) {
        ImageAp imageAp = new ImageAp();
        imageAp.setImageKey(imageUrl);
        imageAp.setKey(IMAGEKEY + index);
        imageAp.setHeight(new LocaleString("40px"));
        imageAp.setWidth(new LocaleString("40px"));

        Style style = new Style();
        Margin margin = new Margin();
        margin.setTop("16px");
        margin.setBottom("8px");
        // The 33px left and right margins around the 40px icon give 33 + 40 + 33 = 106px, the same
        // width as the name label below it.
        margin.setLeft("33px");
        margin.setRight("33px");

        style.setMargin(margin);
        imageAp.setStyle(style);
        return imageAp;
    }

    /**
     * 构建LabelAp
     * @param title
     * @param index
     * @return LabelAp
     */
    private LabelAp buildAppTitleLabel(LocaleString title, int index) {
        return HrobsPageUtil.customLabel(LABEL_NAME + index, title, 12, "#212121");
    }

    /**
     * 向args添加FlexPanel
     * @param id            ap面板id
     * @param flexPanelAp   flex面板
     * @param args
     */
    private void addFlexPanel(String id, FlexPanelAp flexPanelAp, LoadCustomControlMetasArgs args) {
        Map<String, Object> params = new HashMap<>(16);
        params.put("id", id);
        // Only the built control's "items" are sent under the given id, so they fill the existing
        // form panel with that key rather than adding a new top-level panel.
        params.put("items", flexPanelAp.createControl().get("items"));
        args.getItems().add(params);
    }
}
