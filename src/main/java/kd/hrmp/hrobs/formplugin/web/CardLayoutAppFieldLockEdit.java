/*
 * Locks the card application layout edit form when the card layout it refers to is used in any
 * layout of a system-preset portal scheme. After binding, and only in EDIT status, it finds the
 * scheme layouts linked to the record's card layout and the layouts of all preset schemes. On the
 * first shared id it switches the form and bill to VIEW. Otherwise it leaves the form editable.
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
 * 卡片应用布局编辑界面
 */
public final class CardLayoutAppFieldLockEdit extends HRDataBaseEdit {
    /**
     * Field on the data entity that holds the card layout id as text.
     */
    public static final String CARDLAYOUTID = "cardlayoutid";

    @Override
    public void afterBindData(final EventObject e) {
        super.afterBindData(e);
        final FormShowParameter form = this.getView().getFormShowParameter();
        if (form.getStatus().equals(OperationStatus.EDIT)) {
            final DynamicObject dynamicObject = this.getModel().getDataEntity();
            // The value is read as a string and parsed, so a null or non-numeric value throws
            // NumberFormatException here instead of skipping the check.
            final Long cardLayoutId = Long.valueOf(dynamicObject.getString(CARDLAYOUTID));
            // Unlike the card form, the lookup is by card layout id, not by card id.
            final DynamicObject[] cardSchemeLayouts = PortalSchemeLayoutRepository.getRepository().findPortalSchemeLayoutByCardLayoutId(cardLayoutId);
            final List<Long> layoutIds = Arrays.stream(cardSchemeLayouts).map(c -> c.getLong("id")).collect(Collectors.toList());
            final DynamicObject[] presetSchemes = PortalSchemeRepository.getRepository().findIssyspreset();
            final List<Long> schemeIds = Arrays.stream(presetSchemes).map(p -> p.getLong("id")).collect(Collectors.toList());
            final DynamicObject[] schemeLayouts = PortalSchemeLayoutRepository.getRepository().findPortalSchemeLayoutBySchemeIds(schemeIds);
            final List<Long> schemeLayoutIds = Arrays.stream(schemeLayouts).map(s -> s.getLong("id")).collect(Collectors.toList());
            // A single layout found among both the card layout's layouts and the preset layouts is
            // enough to lock. With no overlap, for example [4] against [7, 8], the loop ends and
            // editing stays allowed.
            for (final Long schemeLayoutId : schemeLayoutIds) {
                if (layoutIds.contains(schemeLayoutId)) {
                    // The form status and the bill status are both changed to VIEW so that they
                    // agree. The return skips the remaining ids.
                    form.setStatus(OperationStatus.VIEW);
                    ((IBillView)this.getView()).setBillStatus(BillOperationStatus.VIEW);
                    return;
                }
            }
        }
    }
}
