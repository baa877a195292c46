/*
 * Intercepts the list's "donothing_sync" operation and splits the sync into two calls. First it
 * checks whether a distributed lock named hrobs_sync_process exists. If no lock is held, it asks
 * SyncProcessService for the pending process objects and shows an OK/Cancel dialog stating their
 * count. The triggering client operation is always cancelled. The real sync happens only in
 * confirmCallBack: after the user confirms, it runs the same operation key server-side on
 * hrobs_processconfig and reports either success or the full operation result.
 */
package kd.hrmp.hrobs.formplugin.process;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.dlock.DLockInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hrmp.hrobs.business.domain.repository.ProcessConfigRepository;
import kd.hrmp.hrobs.business.domain.service.process.SyncProcessService;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 流程管理插件
 *
 */
public final class ProcessManagementListPlugin extends AbstractListPlugin {
    private static final Log LOGGER = LogFactory.getLog(ProcessManagementListPlugin.class);

    /**
     * Only read through DLock.getLockInfo in this class and never acquired here, so it works
     * purely as a presence check against other running syncs.
     */
    public static final String HROBS_SYNC_PROCESS = "hrobs_sync_process";
    /**
     * Callback id that links the dialog opened in showConfirmPopup to the branch in
     * confirmCallBack; the comparison there ignores case.
     */
    public static final String SYNC_CONFIRM_CALLBACK = "sync_confirm_callback";

    /**
     * 操作前事件
     *
     * @param args 操作前事件参数
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate opSource = (FormOperate) args.getSource();
        final String key = opSource.getOperateKey();
        // Any other operation key passes through untouched and runs normally.
        if ("donothing_sync".equals(key)) {
            syncProcess(args);
        }
    }

    /**
     * 同步流程
     *
     * @param args 操作前事件参数
     */
    private void syncProcess(BeforeDoOperationEventArgs args) {
        LOGGER.info("ProcessManagementListPlugin_sync1 process lock info : {}", String.valueOf(DLock.getLockInfo(HROBS_SYNC_PROCESS)));
        DLockInfo dLockInfo = DLock.getLockInfo(HROBS_SYNC_PROCESS);
        // Empty lock info means no other sync holds the lock; any non-empty info sends control to
        // the "already syncing" tip in the else branch.
        if (ObjectUtils.isEmpty(dLockInfo)) {
            LOGGER.info("ProcessManagementListPlugin_sync process lock info : {}", String.valueOf(DLock.getLockInfo(HROBS_SYNC_PROCESS)));
            DynamicObject[] syncProcess = SyncProcessService.getInstance().getSyncProcess();
            // A null array and a zero-length array are both treated as "nothing new to sync", so
            // the user gets a tip and the operation is cancelled without a dialog.
            if (syncProcess == null || ObjectUtils.isEmpty(syncProcess)) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("经检测，暂无新的HR服务流程对象需同步。", "ProcessManagementListPlugin_1", "hrmp-hrobs-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            // 弹窗确认
            showConfirmPopup(syncProcess.length);
            // The dialog is non-blocking, so the operation is cancelled right after it opens; work
            // only proceeds if confirmCallBack later receives a confirming result.
            LOGGER.info("ProcessManagementListPlugin_will sync process: {} ", syncProcess.length);
            // 取消操作
            args.setCancel(true);
        } else {
            // Another session holds the lock, so the user is told a sync is already running and
            // nothing more happens.
            this.getView().showTipNotification(
                    ResManager.loadKDString("当前有其他用户正在同步HR服务流程对象，无需重复执行。", "ProcessManagementListPlugin_2", "hrmp-hrobs-formplugin", new Object[0]));
            args.setCancel(true);
        }
    }

    /**
     * 处理确认框回调
     *
     * @param messageBoxClosedEvent 确认框关闭事件
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String resultValue = messageBoxClosedEvent.getResultValue();
        // The dialog uses OKCancel, so both Yes and OK count as confirmation; Cancel, closing the
        // box, or any other value returns here without syncing.
        if (!MessageBoxResult.Yes.name().equals(resultValue) && !MessageBoxResult.OK.name().equals(resultValue)) {
            return;
        }
        String actionId = messageBoxClosedEvent.getCallBackId();
        if (SYNC_CONFIRM_CALLBACK.equalsIgnoreCase(actionId)) {
            // The server-side operation receives no list rows; its only data object is a blank one
            // generated by ProcessConfigRepository, and the option variable "enable" is set to
            // "10".
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("enable", "10");
            // 同步服务
            OperationResult operationResult = OperationServiceHelper.executeOperate("donothing_sync",
                    "hrobs_processconfig", new DynamicObject[]{ProcessConfigRepository.getRepository().generateEmptyDynamicObject()}, operateOption);
            if (operationResult.isSuccess()) {
                this.getView().showSuccessNotification(
                        ResManager.loadKDString("同步成功", "ProcessManagementListPlugin_3", "hrmp-hrobs-formplugin", new Object[0]));
            } else {
                // On failure, the whole operation result is shown so its error messages reach the
                // user instead of a generic message.
                this.getView().showOperationResult(operationResult);
            }
        }
    }

    /**
     * 显示确认窗口
     */
    private void showConfirmPopup(int length) {
        // The listener routes the dialog's close event back to this plugin's confirmCallBack,
        // carrying SYNC_CONFIRM_CALLBACK as the callback id.
        ConfirmCallBackListener confirm = new ConfirmCallBackListener(SYNC_CONFIRM_CALLBACK, this);
        // The pending count fills the %s placeholder; for example, 3 pending objects produce the
        // message with 3 in that position.
        this.getView().showConfirm(
                ResManager.loadKDString("本次执行【同步流程】后增加：%s个【使用状态=待启用】HR服务流程对象，是否继续？", "ProcessManagementListPlugin_5", "hrmp-hrobs-formplugin", length),
                MessageBoxOptions.OKCancel, confirm);
    }

}
