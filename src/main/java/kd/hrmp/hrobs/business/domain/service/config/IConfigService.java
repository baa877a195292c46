/*
 * The portal's configuration parameters, by key.
 */
package kd.hrmp.hrobs.business.domain.service.config;

import kd.hrmp.hrobs.business.domain.service.config.impl.ConfigServiceImpl;

/**
 * 参数配置服务
 */
public interface IConfigService {

    static IConfigService getInstance() {
        return ConfigServiceImpl.INSTANCE;
    }

    /**
     * The value configured for the key; the default when there is none.
     */
    String getValueByKey(String key, String defaultValue);
}
