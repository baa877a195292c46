/*
 * The HR person information that the workbench reads (employees, their contacts and card fields),
 * over the hrpi_* records in the store.
 */
package kd.hrmp.hrobs.business.workbench.hr.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 人员信息服务
 */
public final class HRPIService {

    private static final HRPIService INSTANCE = new HRPIService();

    private static final String CARD_FIELDS = "employee,company.name,adminorg.name,position.name,job.name";

    private HRPIService() {
    }

    public static HRPIService getInstance() {
        return INSTANCE;
    }

    /**
     * The contact rows (hrpi_percontact: employee, busemail, ...) of these employees, keyed by the
     * selected fields.
     */
    public DynamicObject[] getPerContactInfo(List<Long> employeeIds, String selectProps) {
        return QueryServiceHelper.query("hrpi_percontact", selectProps,
                new QFilter[] {new QFilter("employee.id", "in", employeeIds)}).toArray(new DynamicObject[0]);
    }

    /**
     * The current user's relation to an employee (user, employee), from the employee that carries
     * the user (hrpi_employee.user); null when the user is no employee.
     */
    public DynamicObject getEmpByCurrUserId() {
        long userId = RequestContext.get().getCurrUserId();
        DynamicObject employee = QueryServiceHelper.queryOne("hrpi_employee", "id,name", new QFilter[] {new QFilter("user", "=", userId)});
        if (employee == null) {
            return null;
        }
        DynamicObject relation = BusinessDataServiceHelper.newDynamicObject("hrpi_user");
        relation.set("user", userId);
        relation.set("employee", employee);
        return relation;
    }

    /**
     * The card fields of an assignment, from its latest position record (hrpi_empposorgrel:
     * assignment, employee, company, adminorg, position and job), keyed by the assignment id; empty
     * when the assignment has no such record.
     */
    public static Map<Long, Map<String, Object>> queryCardFields(Long assignmentId) {
        Map<Long, Map<String, Object>> cardFields = new HashMap<>(2);
        QFilter filter = new QFilter("assignment", "=", assignmentId).and("isseqlatestrecord", "=", "1").and("isdeleted", "=", "0");
        DynamicObject record = QueryServiceHelper.queryOne("hrpi_empposorgrel", CARD_FIELDS, new QFilter[] {filter});
        if (record != null) {
            Map<String, Object> fields = new HashMap<>(8);
            for (String field : CARD_FIELDS.split(",")) {
                fields.put(field, record.get(field));
            }
            cardFields.put(assignmentId, fields);
        }
        return cardFields;
    }
}
