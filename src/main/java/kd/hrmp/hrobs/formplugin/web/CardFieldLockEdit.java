/*
 * Makes the card edit form read-only when the card is used in a layout that belongs to a
 * system-preset portal scheme. After data binding, and only in EDIT status, it collects the layout
 * ids holding this card and the layout ids of all preset schemes. If the two sets share any id, it
 * switches both the show parameter and the bill view to VIEW.
 */
package kd.hrmp.hrobs.formplugin.web;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hrmp.hrobs.business.domain.repository.PortalSchemeLayoutRepository;
import kd.hrmp.hrobs.business.domain.repository.PortalSchemeRepository;

/**
 * 卡片编辑界面
 */
public final class CardFieldLockEdit extends HRDataBaseEdit {

    @Override
    public void afterBindData(final EventObject e) {
        super.afterBindData(e);
        final FormShowParameter form = this.getView().getFormShowParameter();
        // Forms opened in VIEW or ADDNEW are left unchanged; only an edit of an existing card is
        // checked.
        if (form.getStatus().equals(OperationStatus.EDIT)) {
            final DynamicObject dynamicObject = this.getModel().getDataEntity();
            final Long cardId = dynamicObject.getLong("id");
            final DynamicObject[] cardSchemeLayouts = PortalSchemeLayoutRepository.getRepository().findPortalSchemeLayoutByCardId(cardId); // 根据当前卡片找到布局信息
            // Holds the ids of every scheme layout that contains this card, whichever scheme the
            // layout belongs to.
            final List<Long> layoutIds = Arrays.stream(cardSchemeLayouts).map(c -> c.getLong("id")).collect(Collectors.toList());
            final DynamicObject[] presetSchemes = PortalSchemeRepository.getRepository().findIssyspreset(); // 找到所有预设主题
            final List<Long> schemeIds = Arrays.stream(presetSchemes).map(p -> p.getLong("id")).collect(Collectors.toList());
            final DynamicObject[] schemeLayouts = PortalSchemeLayoutRepository.getRepository().findPortalSchemeLayoutBySchemeIds(schemeIds); // 根据预设方案找到所有预设方案布局
            final List<Long> schemeLayoutIds = Arrays.stream(schemeLayouts).map(s -> s.getLong("id")).collect(Collectors.toList());
            // For example, with card layouts [5, 9] and preset layouts [3, 9], the match on 9
            // locks the form. If either list is empty, no match is found and the form stays
            // editable.
            for (final Long schemeLayoutId : schemeLayoutIds) { // 判断当前卡片布局是不是预置主题中的布局
                if (layoutIds.contains(schemeLayoutId)) {
                    // Both the show parameter status and the bill status are set, so the view and
                    // the bill stay consistent in VIEW. The return stops the loop after the first
                    // match, since one shared layout is enough.
                    form.setStatus(OperationStatus.VIEW);
                    ((IBillView)this.getView()).setBillStatus(BillOperationStatus.VIEW);
                    return;
                }
            }
        }
    }
}
