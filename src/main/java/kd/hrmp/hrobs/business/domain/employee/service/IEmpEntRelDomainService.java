/*
 * The employment relations of employees.
 */
package kd.hrmp.hrobs.business.domain.employee.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hrobs.business.domain.employee.service.impl.EmpEntRelDomainServiceImpl;

/**
 * 员工任职关系服务
 */
public interface IEmpEntRelDomainService {

    static IEmpEntRelDomainService getInstance() {
        return EmpEntRelDomainServiceImpl.INSTANCE;
    }

    /**
     * The employee's employment relation with the selected fields; null when there is none.
     */
    DynamicObject queryEmpEntRel(Long employeeId, String selectFields);
}
