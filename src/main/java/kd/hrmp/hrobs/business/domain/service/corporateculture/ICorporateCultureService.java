/*
 * The corporate culture slogan the portal cards show.
 */
package kd.hrmp.hrobs.business.domain.service.corporateculture;

import kd.hrmp.hrobs.business.domain.service.corporateculture.impl.CorporateCultureServiceImpl;

/**
 * 企业文化服务
 */
public interface ICorporateCultureService {

    static ICorporateCultureService getInstance() {
        return CorporateCultureServiceImpl.INSTANCE;
    }

    /**
     * The slogan in force; null when there is none.
     */
    String getCorporateCulture();
}
