/*
 * Finds the current user's employee in the store: hrpi_employee (id, user, name, headsculpture,
 * phone, email) and the employee's primary assignment, hrpi_empposorgrel (employee, isprimary and
 * the company, adminorg, position and job it is in, each with its name).
 */
package kd.hrmp.hrobs.business.domain.service.portal.impl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hrmp.hrobs.business.domain.service.portal.IEmpInfoService;

/**
 * Answers two portal questions for the signed-in user: whether they are an employee, and what
 * profile to show them. Both public methods go through queryEmployee, so each call runs a fresh
 * lookup by the current user id. getPersonInfo then runs a second query for that employee's
 * primary assignment to add company, admin org, position and job. The singleton holds no state.
 */
public final class EmpInfoServiceImpl implements IEmpInfoService {

    public static final IEmpInfoService INSTANCE = new EmpInfoServiceImpl();

    private EmpInfoServiceImpl() {
    }

    @Override
    public Map<String, Object> empValidate() {
        Map<String, Object> result = new HashMap<>(4);
        // Any employee row linked to the current user passes; none of the row's fields are
        // checked.
        boolean employee = queryEmployee() != null;
        result.put("boolean", employee);
        if (!employee) {
            // errMsg is added only on failure, while the "boolean" key is always present.
            result.put("errMsg", ResManager.loadKDString("当前用户不是员工，无法访问。", "EmpInfoServiceImpl_0", "hrmp-hrobs-business"));
        }
        return result;
    }

    @Override
    public Map<String, Object> getPersonInfo() {
        DynamicObject employee = queryEmployee();
        if (employee == null) {
            // Callers get null rather than an empty map when the user is not an employee, so they
            // must check for it.
            return null;
        }
        Map<String, Object> info = new HashMap<>(16);
        for (String field : new String[] {"name", "headsculpture", "phone", "email"}) {
            info.put(field, employee.getString(field));
        }
        info.put("employee_id", employee.getLong("id"));
        // The assignment is matched on the employee's id and isprimary = true. If there is no
        // primary assignment, the four org and job keys are left out of the map rather than set to
        // null.
        DynamicObject assignment = QueryServiceHelper.queryOne("hrpi_empposorgrel", "company.name,adminorg.name,position.name,job.name",
                new QFilter[] {new QFilter("employee", "=", employee.getLong("id")), new QFilter("isprimary", "=", Boolean.TRUE)});
        if (assignment != null) {
            for (String field : new String[] {"company", "adminorg", "position", "job"}) {
                // Keys drop the ".name" suffix, so "company.name" is stored under "company".
                info.put(field, assignment.getString(field + ".name"));
            }
        }
        return info;
    }

    private static DynamicObject queryEmployee() {
        // queryOne yields null when no employee is bound to the user, and that null is what both
        // callers test.
        return QueryServiceHelper.queryOne("hrpi_employee", "id,name,headsculpture,phone,email",
                new QFilter[] {new QFilter("user", "=", RequestContext.get().getCurrUserId())});
    }
}
