/*
 * The HR person information that the workbench reads (employees, their contacts and card fields),
 * over the hrpi_* records in the store.
 */
package kd.hrmp.hrobs.business.workbench.hr.service;

/**
 * 人员信息服务
 */
public final class HRPIService {

    private static final HRPIService INSTANCE = new HRPIService();

    private HRPIService() {
    }

    public static HRPIService getInstance() {
        return INSTANCE;
    }
}
