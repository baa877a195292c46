/*
 * Reads the system parameters of the HR workbench, kept in the store as hrobs_sysparam rows
 * (number, value).
 */
package kd.hrmp.hrobs.business.domain.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 系统参数工具
 */
public final class HROMSystemParamUtil {

    private static final String ENTITY_NAME = "hrobs_sysparam";

    /** 看板数据缓存总开关 */
    private static final String DS_CARD_CACHE_ENABLED = "dscardcacheenabled";

    private HROMSystemParamUtil() {
    }

    /**
     * 看板数据缓存总开关；未设置时为关闭
     */
    public static boolean getDsCardCacheEnabled() {
        DynamicObject param = QueryServiceHelper.queryOne(ENTITY_NAME, "value",
            new QFilter[] {new QFilter("number", "=", DS_CARD_CACHE_ENABLED)});
        return param != null && param.getBoolean("value");
    }
}
