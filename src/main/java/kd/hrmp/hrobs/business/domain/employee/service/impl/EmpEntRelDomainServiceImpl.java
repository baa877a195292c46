/*
 * Reads the employment relations (hrpi_empentrel: employee, entrydate) from the store.
 */
package kd.hrmp.hrobs.business.domain.employee.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hrmp.hrobs.business.domain.employee.service.IEmpEntRelDomainService;

/**
 * Looks up an employee's employment relation through one shared instance, querying the
 * hrpi_empentrel row whose employee field equals the given id.
 */
public final class EmpEntRelDomainServiceImpl implements IEmpEntRelDomainService {

    public static final IEmpEntRelDomainService INSTANCE = new EmpEntRelDomainServiceImpl();

    private EmpEntRelDomainServiceImpl() {
    }

    @Override
    public DynamicObject queryEmpEntRel(Long employeeId, String selectFields) {
        // The caller's selectFields pass through unchanged, so the caller decides which columns
        // the returned row holds; queryOne gives a single row.
        return QueryServiceHelper.queryOne("hrpi_empentrel", selectFields, new QFilter[] {new QFilter("employee", "=", employeeId)});
    }
}
