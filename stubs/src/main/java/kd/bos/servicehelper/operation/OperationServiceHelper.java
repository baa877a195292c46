// Stand-in for the platform: runs an entity's operation on the server, through the plug-in its metadata names.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.standin.Metadata;

public final class OperationServiceHelper {

    private OperationServiceHelper() {
    }

    /** An operation that fails (its plug-in throws) gives an unsuccessful result with the error's message. */
    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        try {
            AbstractOperationServicePlugIn plugin = Metadata.of(entityNumber).newOperationPlugin(operationKey);
            if (plugin != null) {
                plugin.setOption(option);
                plugin.beginOperationTransaction(new BeginOperationTransactionArgs(operationKey, dataEntities));
            }
        } catch (RuntimeException e) {
            result.setSuccess(false);
            result.setMessage(e.getMessage());
        }
        return result;
    }
}
