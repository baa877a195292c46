/*
 * Reads the portal scheme layouts (hrobs_portalschemelayout) from the store. A layout belongs to a
 * portal scheme (portalscheme) and a terminal (terminal, the TerminalEnum value), holds the grid
 * layout of its cards (config, and config_tag when it was changed) and one entry row per card placed
 * (entryentity: id, the card layout id, and card, the hrobs_card shown there), in display order.
 */
package kd.hrmp.hrobs.business.domain.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hrmp.hrobs.common.enums.TerminalEnum;

/**
 * 门户方案布局仓储
 */
public final class PortalSchemeLayoutRepository {

    public static final String ENTITY_NAME = "hrobs_portalschemelayout";

    private static final PortalSchemeLayoutRepository REPOSITORY = new PortalSchemeLayoutRepository();

    private PortalSchemeLayoutRepository() {
    }

    public static PortalSchemeLayoutRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * The layout of the terminal in the given portal scheme, or in the default scheme
     * (portalscheme.isdefault) when no scheme is given; null when there is none.
     */
    public DynamicObject findPortalSchemeLayout(TerminalEnum terminal, Long schemeId) {
        QFilter filter = new QFilter("terminal", "=", terminal.getValue());
        filter.and(schemeId == null ? new QFilter("portalscheme.isdefault", "=", Boolean.TRUE) : new QFilter("portalscheme", "=", schemeId));
        DynamicObject[] layouts = load(filter);
        return layouts.length == 0 ? null : layouts[0];
    }

    /**
     * The layouts that place the card.
     */
    public DynamicObject[] findPortalSchemeLayoutByCardId(Long cardId) {
        return load(new QFilter("entryentity.card", "=", cardId));
    }

    /**
     * The layouts that hold the card layout (an entryentity row id).
     */
    public DynamicObject[] findPortalSchemeLayoutByCardLayoutId(Long cardLayoutId) {
        return load(new QFilter("entryentity.id", "=", cardLayoutId));
    }

    /**
     * The layouts of the portal schemes; none for no scheme.
     */
    public DynamicObject[] findPortalSchemeLayoutBySchemeIds(List<Long> schemeIds) {
        return load(new QFilter("portalscheme", "in", schemeIds));
    }

    private DynamicObject[] load(QFilter filter) {
        return BusinessDataServiceHelper.load(ENTITY_NAME, "id,portalscheme,terminal,config,config_tag,entryentity.id,entryentity.card",
                new QFilter[] {filter});
    }
}
