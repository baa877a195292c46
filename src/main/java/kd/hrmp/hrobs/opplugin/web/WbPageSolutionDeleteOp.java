/*
 * The server side of the delete operation of the workbench page solutions (hrobs_wbpagesolution):
 * the records of the range form that the solution list hands on as the option's "paramform" (such
 * as hrobs_wbsolutionrange, whose wbsolution is the solution) go with the deleted solutions. With
 * no range form given, nothing more is deleted.
 */
package kd.hrmp.hrobs.opplugin.web;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * 页面方案删除操作
 */
public final class WbPageSolutionDeleteOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        String paramForm = this.getOption().getVariableValue("paramform");
        if (StringUtils.isBlank(paramForm)) {
            return;
        }
        Object[] solutionIds = Arrays.stream(e.getDataEntities()).map(DynamicObject::getPkValue).toArray();
        DeleteServiceHelper.delete(paramForm, new QFilter[] {new QFilter("wbsolution", "in", solutionIds)});
    }
}
