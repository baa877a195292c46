/*
 * Sets the title label of a mobile custom-template card from the cardId custom parameter passed by
 * the hosting page. If the id is missing or the service returns no title, the label keeps its
 * designed text.
 */
package kd.hrmp.hrobs.formplugin.portal.mobile;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hrmp.hrobs.business.domain.service.portal.IAppConfigService;

/**
 * @Description 移动端自定义模板卡片，设置卡片标题
 */
public final class MobCustomTemplatePlugin extends AbstractMobFormPlugin {

    /**
     * 卡片标题Label Key
     */
    private static final String TITLELABELAP = "titlelabelap";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 获取自定义参数
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Long cardId = formShowParameter.getCustomParam("cardId");
        if (cardId == null) {
            return;
        }
        String title = IAppConfigService.getInstance().getCardTitle(cardId);
        if (title == null || title.isEmpty()) {
            return;
        }
        // This runs in beforeBindData, so the title is in place before the view is bound.
        Label label = this.getControl(TITLELABELAP);
        label.setText(title);
    }
}
