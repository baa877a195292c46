/*
 * The employee behind the current user, for the portal's gates and header cards.
 */
package kd.hrmp.hrobs.business.domain.service.portal;

import java.util.Map;

import kd.hrmp.hrobs.business.domain.service.portal.impl.EmpInfoServiceImpl;

/**
 * 员工信息服务
 */
public interface IEmpInfoService {

    static IEmpInfoService getInstance() {
        return EmpInfoServiceImpl.INSTANCE;
    }

    /**
     * Whether the current user is an employee: "boolean" (Boolean) and, when not, "errMsg".
     */
    Map<String, Object> empValidate();

    /**
     * The current user's person: name, headsculpture, phone, email, employee_id and the names of
     * company, adminorg, position and job; null when the user is no employee.
     */
    Map<String, Object> getPersonInfo();
}
