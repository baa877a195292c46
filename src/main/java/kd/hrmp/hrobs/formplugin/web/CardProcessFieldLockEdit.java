/*
 * Locks the card process edit form when its card is used in a layout of a system-preset portal
 * scheme. After binding, and only in EDIT status, it reads the referenced card's id through a
 * property path. It then checks whether any layout containing that card is also a preset scheme
 * layout, and if so switches the form and bill to VIEW.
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
 * 卡片流程编辑界面
 */
public final class CardProcessFieldLockEdit extends HRDataBaseEdit {
    /**
     * The dotted path reads the id of the card that this process row references, not the process
     * row's own id.
     */
    public static final String CARD_ID = "card.id";

    @Override
    public void afterBindData(final EventObject e) {
        super.afterBindData(e);
        final FormShowParameter form = this.getView().getFormShowParameter();
        // Putting the constant first means a null status skips the check instead of throwing.
        if (OperationStatus.EDIT.equals(form.getStatus())) {
            final DynamicObject dynamicObject = this.getModel().getDataEntity();
            // Gets the card this process belongs to, so the lock depends on the parent card's
            // layouts.
            final Long cardId = dynamicObject.getLong(CARD_ID);
            final DynamicObject[] cardSchemeLayouts = PortalSchemeLayoutRepository.getRepository().findPortalSchemeLayoutByCardId(cardId); // 根据当前卡片找到布局信息
            final List<Long> layoutIds = Arrays.stream(cardSchemeLayouts).map(c -> c.getLong("id")).collect(Collectors.toList());
            final DynamicObject[] presetSchemes = PortalSchemeRepository.getRepository().findIssyspreset(); // 找到所有预设主题
            final List<Long> schemeIds = Arrays.stream(presetSchemes).map(p -> p.getLong("id")).collect(Collectors.toList());
            final DynamicObject[] schemeLayouts = PortalSchemeLayoutRepository.getRepository().findPortalSchemeLayoutBySchemeIds(schemeIds); // 根据预设方案找到所有预设方案布局
            final List<Long> schemeLayoutIds = Arrays.stream(schemeLayouts).map(s -> s.getLong("id")).collect(Collectors.toList());
            // The form locks on the first preset layout id found among the card's layouts. If
            // there is no overlap, including empty results, editing remains allowed.
            for (final Long schemeLayoutId : schemeLayoutIds) { // 判断当前卡片布局是不是预置主题中的布局
                if (layoutIds.contains(schemeLayoutId)) {
                    // Both statuses are switched to VIEW so that the show parameter and the bill
                    // agree. The return ends the check at the first match.
                    form.setStatus(OperationStatus.VIEW);
                    ((IBillView)this.getView()).setBillStatus(BillOperationStatus.VIEW);
                    return;
                }
            }
        }
    }
}
