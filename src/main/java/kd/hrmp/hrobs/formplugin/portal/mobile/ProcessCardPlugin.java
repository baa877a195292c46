/*
 * Builds a mobile card that shows up to three process-type tiles, each with a pending-task count,
 * and opens the message center form when a tile or the "more" arrow is tapped.
 * loadCustomControlMetas reads the cardId custom parameter, loads the card name and its mobile
 * process rows, and builds nested flex panels whose keys carry the cardId and the process type
 * value. onGetControl turns those generated keys into Container controls that report clicks to
 * this plugin. click then splits the key back into cardId and an optional process type, so the key
 * format "prefix_cardId[_type]" ties the three methods together.
 */
package kd.hrmp.hrobs.formplugin.portal.mobile;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.VectorAp;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrobs.business.domain.repository.CardProcessRepository;
import kd.hrmp.hrobs.business.domain.repository.CardRepository;
import kd.hrmp.hrobs.business.domain.service.process.IMessageCenterService;
import kd.hrmp.hrobs.common.enums.AlignItemsEnum;
import kd.hrmp.hrobs.common.enums.DirectionEnum;
import kd.hrmp.hrobs.common.enums.JustifyContentEnum;
import kd.hrmp.hrobs.common.enums.ProcessTypeEnum;
import kd.hrmp.hrobs.common.enums.TerminalEnum;
import kd.hrmp.hrobs.common.utils.ComboUtils;
import kd.hrmp.hrobs.formplugin.utils.CustomControlUtils;
import kd.hrmp.hrobs.formplugin.utils.ShowFormUtils;

/**
 * 移动端流程待办卡片插件
 */
public final class ProcessCardPlugin extends AbstractMobFormPlugin {

    /**
     * The generated panels exist only as metadata, so the framework asks for a control by key.
     * Returning a Container that has this plugin as its click listener is what lets the "more"
     * arrow and the process tiles raise click events.
     */
    @Override
    public void onGetControl(OnGetControlArgs args) {
        super.onGetControl(args);
        String key = args.getKey();
        // A prefix match covers every cardId and process-type suffix that loadCustomControlMetas
        // appends to these keys.
        if (HRStringUtils.startsWithIgnoreCase(key, "morevectorap")
                || HRStringUtils.startsWithIgnoreCase(key, "processflexpanelap")) {
            Container container = new Container();
            container.setKey(key);
            container.setView(this.getView());
            container.addClickListener(this);
            args.setControl(container);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if (HRStringUtils.startsWithIgnoreCase(key, "morevectorap")
                || HRStringUtils.startsWithIgnoreCase(key, "processflexpanelap")) {
            // Splitting on underscores turns "processflexpanelap_1001_2" into cardId 1001 and type
            // "2". "morevectorap_1001" yields only the cardId, so the message center opens with no
            // preselected process type.
            String[] split = key.split("_");
            MobileFormShowParameter formShowParameter = ShowFormUtils.buildMobileFormShowParameter(null,
                    "hrobs_mob_messagecenter", ShowType.Floating, OperationStatus.VIEW);
            formShowParameter.setCustomParam("cardId", Long.valueOf(split[1]));
            if (split.length > 2) {
                formShowParameter.setCustomParam("selectProcessType", split[2]);
            }
            formShowParameter.setHasRight(true);
            this.getView().showForm(formShowParameter);
        }
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs args) {
        super.loadCustomControlMetas(args);
        FormShowParameter formShowParameter = (FormShowParameter) args.getSource();
        // Without a cardId, or when no card is found below, no controls are added and the card
        // stays empty.
        Long cardId = formShowParameter.getCustomParam("cardId");
        if (cardId == null) {
            return;
        }

        // Only the name field is loaded, because the card is used just for the title label.
        DynamicObject card = CardRepository.getRepository().queryOne("name", cardId);
        if (HRObjectUtils.isEmpty(card)) {
            return;
        }

        DynamicObject[] cardProcessArrays = CardProcessRepository.getRepository().queryByCardId(cardId,
                TerminalEnum.MOBILE, "processtype,color");

        // The outer panel holds a title row and a content row. Only its items are sent back, under
        // the id "flexpanelap", so this key must match the panel on the form.
        FlexPanelAp flexPanelAp = CustomControlUtils.customFlexPane("flexpanelap", null, null, null, null, null);

        FlexPanelAp titleFlexPanelAp = CustomControlUtils.customFlexPane("titleflexpanelap", null, null, null, null, "24px");

        CustomControlUtils.setControlApGrowAndShrink(titleFlexPanelAp, 0, 1);
        // SPACE_BETWEEN puts the title at the left edge and the optional "more" arrow at the right
        // edge of the row.
        CustomControlUtils.setFlexDirection(titleFlexPanelAp, DirectionEnum.ROW, false, JustifyContentEnum.SPACE_BETWEEN, AlignItemsEnum.CENTER, null);
        flexPanelAp.getItems().add(titleFlexPanelAp);

        String titleName = card.getString("name");
        LabelAp titleLabelAp = CustomControlUtils.customLabel("titlelabelap", new LocaleString(titleName), 14, "#212121", false);
        CustomControlUtils.setControlApGrowAndShrink(titleLabelAp, 0, 1);
        titleLabelAp.setFontWeight("bold");
        titleFlexPanelAp.getItems().add(titleLabelAp);

        // The arrow appears only when there are more process rows than tiles. For example, five
        // rows give three tiles plus the arrow, and the arrow opens the message center for the
        // whole card.
        if (cardProcessArrays.length > 3) {
            String moreVectorApKey = String.format("morevectorap_%s", cardId);
            VectorAp moreVectorAp = CustomControlUtils.customVectorAp(moreVectorApKey, null, "kdfont kdfont-fangxiangyou", 16, true);
            CustomControlUtils.setControlApGrowAndShrink(moreVectorAp, 0, 0);
            titleFlexPanelAp.getItems().add(moreVectorAp);
        }

        Margin contentFlexPanelApMargin = CustomControlUtils.buildMargin("12px", null, null, null);
        FlexPanelAp contentFlexPanelAp = CustomControlUtils.customFlexPane("contentflexpanelap", contentFlexPanelApMargin, null, null,
                null, null);

        CustomControlUtils.setControlApGrowAndShrink(contentFlexPanelAp, 0, 1);
        CustomControlUtils.setFlexDirection(contentFlexPanelAp, DirectionEnum.ROW, false, JustifyContentEnum.SPACE_BETWEEN, null, null);
        flexPanelAp.getItems().add(contentFlexPanelAp);

        // Integer.min caps the tiles at three. With zero process rows the content row stays empty.
        for (int i = 0; i < Integer.min(cardProcessArrays.length, 3); i++) {
            DynamicObject cardProcess = cardProcessArrays[i];
            ProcessTypeEnum processType = ProcessTypeEnum.getByValue(cardProcess.getString("processtype"));

            String processTypeValue = processType.getValue();

            // The key carries cardId and type so that onGetControl and click can recognise the
            // tile and recover both values. It also keeps keys distinct across cards and types.
            String processFlexPanelApKey = String.format("processflexpanelap_%s_%s", cardId, processTypeValue);
            Padding processFlexPanelApPadding = CustomControlUtils.buildPadding("12px", "10px", "10px", "10px");

            FlexPanelAp processFlexPanelAp = CustomControlUtils.customFlexPane(processFlexPanelApKey, null,
                    processFlexPanelApPadding, null,
                    "98px", "78px");
            CustomControlUtils.setControlApGrowAndShrink(processFlexPanelAp, 0, 1);

            CustomControlUtils.setFlexDirection(processFlexPanelAp, DirectionEnum.COLUMN, false, null, null, null);
            processFlexPanelAp.setAlignSelf(AlignItemsEnum.CENTER.getValue());
            processFlexPanelAp.setRadius("8px");
            processFlexPanelAp.setBackgroundImg(processType.getBackgroundImg());
            processFlexPanelAp.setBKFull(true);
            // Marking the tile clickable, together with the Container returned by onGetControl, is
            // what routes taps on it to click.
            processFlexPanelAp.setClickable(true);
            contentFlexPanelAp.getItems().add(processFlexPanelAp);

            LocaleString processTypeName = ComboUtils.getComboOptionName(cardProcess, "processtype");
            String processNameLabelApKey = String.format("processnamelabelap_%s_%s", cardId, processTypeValue);
            LabelAp processNameLabelAp = CustomControlUtils.customLabel(processNameLabelApKey, processTypeName, 12, "#666666", false);
            CustomControlUtils.setControlApGrowAndShrink(processNameLabelAp, 0, 1);
            processFlexPanelAp.getItems().add(processNameLabelAp);

            // The count is fetched separately for each tile, so the card makes up to three service
            // calls. getDisplayCount turns the number into the text shown.
            int count = IMessageCenterService.getInstance().getTaskCountByType(processType, TerminalEnum.MOBILE, null);
            String processCountLabelApKey = String.format("processcountlabelap_%s_%s", cardId, processTypeValue);
            // The color comes from the card's process row and colors only the count label.
            String processColor = cardProcess.getString("color");
            LabelAp processCountLabelAp = CustomControlUtils.customLabel(processCountLabelApKey, new LocaleString(IMessageCenterService.getInstance().getDisplayCount(count)), 24,
                            processColor, false);
            Margin processCountLabelApMargin = CustomControlUtils.buildMargin("8px", null, null, null);
            CustomControlUtils.setControlApStyle(processCountLabelAp, processCountLabelApMargin, null, null);
            CustomControlUtils.setControlApGrowAndShrink(processCountLabelAp, 0, 1);
            processFlexPanelAp.getItems().add(processCountLabelAp);
        }

        // Only the generated panel's items are returned, attached by id to the existing
        // "flexpanelap" on the form, so the panel itself stays as designed.
        Map<String,Object> params = new HashMap<>(16);
        params.put("id","flexpanelap");
        params.put("items",flexPanelAp.createControl().get("items"));
        args.getItems().add(params);
    }
}
