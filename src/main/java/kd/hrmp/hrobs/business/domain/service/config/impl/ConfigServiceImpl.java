/*
 * Reads the configuration parameters from the store: hrobs_paramconfig (number, the key, and value).
 */
package kd.hrmp.hrobs.business.domain.service.config.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hrmp.hrobs.business.domain.service.config.IConfigService;

/**
 * Reads one configuration value by key through a shared instance, querying the hrobs_paramconfig
 * row whose number equals the key.
 */
public final class ConfigServiceImpl implements IConfigService {

    public static final IConfigService INSTANCE = new ConfigServiceImpl();

    private ConfigServiceImpl() {
    }

    @Override
    public String getValueByKey(String key, String defaultValue) {
        DynamicObject param = QueryServiceHelper.queryOne("hrobs_paramconfig", "value", new QFilter[] {new QFilter("number", "=", key)});
        // Only a missing row falls back to the caller's default; an existing row returns its
        // stored value even when empty.
        return param == null ? defaultValue : param.getString("value");
    }
}
