/*
 * Reads the corporate culture slogans (hrobs_corporateculture: number, name, the slogan, and enable)
 * from the store: the slogan in force is the enabled one changed last.
 */
package kd.hrmp.hrobs.business.domain.service.corporateculture.impl;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hrmp.hrobs.business.domain.service.corporateculture.ICorporateCultureService;

public final class CorporateCultureServiceImpl implements ICorporateCultureService {

    public static final ICorporateCultureService INSTANCE = new CorporateCultureServiceImpl();

    private CorporateCultureServiceImpl() {
    }

    @Override
    public String getCorporateCulture() {
        return QueryServiceHelper.query("hrobs_corporateculture", "name", new QFilter[] {new QFilter("enable", "=", "1")}, "modifytime desc")
                .stream().findFirst().map(slogan -> slogan.getString("name")).orElse(null);
    }
}
