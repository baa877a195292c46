/*
 * Renders the PC home page from the PC portal scheme layout. resetGridContainer resets the
 * "gridcontainerap" grid with the stored layout and then opens one embedded form per card row of
 * the layout inside that grid. Each card form gets id, cardId and cardLayoutId twice: as typed
 * custom parameters and as string open-style parameters. Its page id is also saved in the page
 * cache under the cardId. The grid is built after new data is created and rebuilt when a tab
 * ending in "appmiantab" is selected, unless the auto-refresh setting is anything other than
 * "true". The "hyperlinkap" link opens the privacy form as a modal.
 */
package kd.hrmp.hrobs.formplugin.portal.pc;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.container.GridContainer;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IPageCache;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.portal.pluginnew.common.GridContainerAbstract;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrobs.business.domain.repository.PortalSchemeLayoutRepository;
import kd.hrmp.hrobs.business.domain.service.config.IConfigService;
import kd.hrmp.hrobs.common.constants.PortalSchemeLayoutConstants;
import kd.hrmp.hrobs.common.enums.CardTypeEnum;
import kd.hrmp.hrobs.common.enums.TerminalEnum;
import kd.hrmp.hrobs.formplugin.utils.ShowFormUtils;

/**
 * PC端首页插件
 */
public final class HomePlugin extends GridContainerAbstract implements TabSelectListener {
    
	private static final Log LOGGER = LogFactory.getLog(HomePlugin.class);

	/**
	 * The first rendering of the layout and card forms happens here, when the page's data is
	 * created.
	 */
	public void afterCreateNewData(EventObject e) {
        LOGGER.info("resetGridContainer().start=====================");
        resetGridContainer();
	}

    
    @Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
	
		// Runs after the parent's binding. It sets the client-side property hideSchemeEdit to true
		// on the grid container.
		IClientViewProxy proxy = (IClientViewProxy)getView().getService(IClientViewProxy.class);
		proxy.setFieldProperty("gridcontainerap", "hideSchemeEdit", true);
	}
    
    /**
     * 重新刷新格子容器-只重新渲染格子布局
     */
    private void resetGridContainer() {
        DynamicObject portalSchemeLayout = PortalSchemeLayoutRepository.getRepository()
                .findPortalSchemeLayout(TerminalEnum.PC, null);
        LOGGER.info("HomePlugin_portalSchemeLayout: {}", portalSchemeLayout);
        // config_tag takes priority; config is read only when config_tag is empty.
        String layout = portalSchemeLayout.getString("config_tag");
        if (HRStringUtils.isEmpty(layout)) {
            layout = portalSchemeLayout.getString("config");
        }
        GridContainer gridContainer = this.getView().getControl("gridcontainerap");
        // The grid must be reset before the card forms are opened, because every card form is
        // shown into this container.
        gridContainer.reset(layout);
        
        // Card forms open one per entry row, in the order of the entry collection.
        portalSchemeLayout.getDynamicObjectCollection("entryentity").forEach(this::showCardForm);
    }
    
    /**
     * 打开格子容器内的卡片PC表单
     * 卡片类型为CARD_TYPE_1040时优先使用卡片绑定的PC表单，否则使用卡片类型对应的PC表单
     * 
     * @param cardLayout 布局分录中的卡片行
     */
    private void showCardForm(DynamicObject cardLayout) {
        LOGGER.info("HomePlugin_cardLayoutInfo: {}", cardLayout);
        DynamicObject card = cardLayout.getDynamicObject("card");
        LOGGER.info("HomePlugin_cardInfo: {}", card);
    	String formId = null;
        long cardTypeId = card.getLong("cardtype.id");
        // For CARD_TYPE_1040 the card's bound PC form number is tried first. If it is empty, or
        // the card has another type, the form id comes from the card type's enum entry.
        if (cardTypeId == PortalSchemeLayoutConstants.CARD_TYPE_1040.longValue()) {
            formId = card.getString("pcbindform.number");
        }
        
        if (HRStringUtils.isEmpty(formId)) {
            CardTypeEnum cardType = CardTypeEnum.getById(cardTypeId);
            formId = cardType.getPcFormId();
        }
        
		long cardId = card.getLong("id");
		long cardLayoutId = cardLayout.getLong("id");
        // 注意。此处是手动指定父容器为"格子布局"
        FormShowParameter formShowParameter = ShowFormUtils.buildFormShowParameter("gridcontainerap", formId, ShowType.InContainer,
                OperationStatus.VIEW);
        // Open style and custom parameters must be set before showForm, because showForm consumes
        // the parameter object.
        setOpenStyle(cardId, cardLayoutId, formShowParameter);
        setCustomParam(cardId, cardLayoutId, formShowParameter);
        this.getView().showForm(formShowParameter);
        String pageId = formShowParameter.getPageId();
        IPageCache pageCache = this.getView().getPageCache();
        // The cache maps the cardId string to the card's page id. If a card appears twice in the
        // layout, or the grid is rebuilt, the later page id overwrites the earlier one.
        pageCache.put(String.valueOf(cardId), pageId);
        LOGGER.info("HomePlugin_pageId: {}", pageId);
    }
    
    /**
     * 卡片打开样式OpenStyle设置
     * 
     * @param cardId
     * @param cardLayoutId
     * @param formShowParameter
     */
    private void setOpenStyle(long cardId, long cardLayoutId, FormShowParameter formShowParameter) {
        OpenStyle openStyle = formShowParameter.getOpenStyle();
        openStyle.setTargetKey("gridcontainerap");
        setOpenStyleCustParam(cardId, cardLayoutId, openStyle);
    }
    
    /**
     * 卡片打开样式OpenStyle的自定义参数设置
     * 
     * @param cardId
     * @param cardLayoutId
     * @param openStyle
     */
    @Deprecated
    private void setOpenStyleCustParam(long cardId, long cardLayoutId, OpenStyle openStyle) {
        Map<String, String> params = new HashMap<>(16);
        // The open-style map takes only strings, so the ids are converted here. setCustomParam
        // below passes the same ids as longs.
        params.put("id", String.valueOf(cardId));
        params.put("cardId", String.valueOf(cardId));
        params.put("cardLayoutId", String.valueOf(cardLayoutId));
        openStyle.setCustParam(params);
    }
    
    /**
     * 卡片打开FormShowParameter的自定义参数设置
     * 
     * @param cardId
     * @param cardLayoutId
     * @param formShowParameter
     */
    private void setCustomParam(long cardId, long cardLayoutId, FormShowParameter formShowParameter) {
        formShowParameter.setCustomParam("id", cardId);
        formShowParameter.setCustomParam("cardId", cardId);
        formShowParameter.setCustomParam("cardLayoutId", cardLayoutId);
    }

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Registering the link here is what makes its clicks reach click below.
		addClickListeners("hyperlinkap");
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		if (HRStringUtils.equals(key, "hyperlinkap")) {
            FormShowParameter formShowParameter = ShowFormUtils.buildFormShowParameter(null, "hrobs_pc_privacy",
                    ShowType.Modal, OperationStatus.VIEW);
			this.getView().showForm(formShowParameter);
		}
	}

    /**
     * 页签切换选中时，刷新一下卡片
     */
    @Override
    public void tabSelected(TabSelectEvent event) {
        super.tabSelected(event);
        LOGGER.info("tabSelected().start=====================");
        String tabKey = event.getTabKey();
        // The match ignores case and only checks the end of the tab key. When the setting is
        // missing it defaults to "true", so refreshing is the default behaviour.
        if (HRStringUtils.endsWithIgnoreCase(tabKey, "appmiantab")) {
            // 【是否自动刷新PC端-首页卡片】参数判断
            String isAutoFresh = IConfigService.getInstance().getValueByKey("hrobs_is_auto_fresh_pc_home", "true");
            if (HRStringUtils.equals(isAutoFresh, "true")) {
                resetGridContainer();
            }
        }
    }
}
