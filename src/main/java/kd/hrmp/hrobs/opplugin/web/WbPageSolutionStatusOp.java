/*
 * The server side of the publish, cancelpublish and setdefault operations of the workbench page
 * solutions (hrobs_wbpagesolution): publish and cancelpublish set the solutions' published state
 * (ispublished); setdefault makes a solution the default one (isdefault) of its page, and the page's
 * other solutions lose the flag.
 */
package kd.hrmp.hrobs.opplugin.web;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 页面方案发布、取消发布、设为默认方案操作
 */
public final class WbPageSolutionStatusOp extends AbstractOperationServicePlugIn {

    private static final String ENTITY_NAME = "hrobs_wbpagesolution";

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] solutions = e.getDataEntities();
        String operationKey = e.getOperationKey();
        for (DynamicObject solution : solutions) {
            if ("setdefault".equals(operationKey)) {
                QFilter others = new QFilter("bindpage.id", "=", solution.getString("bindpage.id"))
                        .and("isdefault", "=", Boolean.TRUE).and("id", "!=", solution.getPkValue());
                DynamicObject[] defaults = BusinessDataServiceHelper.load(ENTITY_NAME, "isdefault", new QFilter[] {others});
                for (DynamicObject other : defaults) {
                    other.set("isdefault", Boolean.FALSE);
                }
                SaveServiceHelper.save(defaults);
                solution.set("isdefault", Boolean.TRUE);
            } else {
                solution.set("ispublished", "publish".equals(operationKey));
            }
        }
        SaveServiceHelper.save(solutions);
    }
}
