/*
 * The server side of the "donothing_sync" operation of the process configs (hrobs_processconfig):
 * it syncs the HR service process objects into configs whose use state is the option's "enable"
 * value, holding the hrobs_sync_process lock meanwhile so that two users never sync at once.
 */
package kd.hrmp.hrobs.opplugin.web;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.hrmp.hrobs.business.domain.service.process.SyncProcessService;

/**
 * 同步流程操作
 */
public final class ProcessConfigSyncOp extends AbstractOperationServicePlugIn {

    public static final String LOCK_KEY = "hrobs_sync_process";

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DLock lock = DLock.create(LOCK_KEY);
        if (!lock.tryLock()) {
            throw new KDBizException(ResManager.loadKDString("当前有其他用户正在同步HR服务流程对象，无需重复执行。", "ProcessConfigSyncOp_0", "hrmp-hrobs-opplugin"));
        }
        try {
            SyncProcessService.getInstance().syncProcess(this.getOption().getVariableValue("enable"));
        } finally {
            lock.unlock();
        }
    }
}
