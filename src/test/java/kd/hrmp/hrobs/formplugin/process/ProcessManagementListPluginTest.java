/*
 * Tests the sync operation of the process configuration list against seeded tables holding three
 * service processes, of which only process 1 already has an enabled config row. setUp resets Host,
 * reloads Store and opens the config list with the plugin, so no test sees another's rows or
 * messages. The tests cover a confirmed sync that adds rows, a cancelled confirm that adds
 * nothing, and a sync refused while a distributed lock is held.
 */
package kd.hrmp.hrobs.formplugin.process;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dlock.DLock;
import kd.bos.form.MessageBoxResult;
import kd.bos.standin.Host;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;

class ProcessManagementListPluginTest {

    private ListView list;

    @BeforeEach
    void setUp() {
        Host.reset();
        Store.load("{\"hrobs_serviceprocess\": [{\"id\": 1, \"number\": \"leave\"}, {\"id\": 2, \"number\": \"transfer\"}, {\"id\": 3, \"number\": \"quit\"}],"
                + "\"hrobs_processconfig\": [{\"id\": 10, \"process\": {\"id\": 1, \"number\": \"leave\"}, \"enable\": \"1\"}]}");
        this.list = Host.openList("hrobs_processconfig", new ProcessManagementListPlugin());
    }

    @Test
    void confirmedSyncAddsTheNewProcessesToBeEnabled() {
        this.list.invokeOperation("donothing_sync");
        // The confirm counts the processes without a config row: 3 seeded minus 1 configured gives
        // 2.
        assertEquals(List.of("confirm: 本次执行【同步流程】后增加：2个【使用状态=待启用】HR服务流程对象，是否继续？"), this.list.messages());
        this.list.answerConfirm(MessageBoxResult.OK);
        assertEquals("success: 同步成功", this.list.messages().get(1));
        // Rows read as process id and enable value: the old row keeps 1, while processes 2 and 3
        // gain rows whose enable is 10, the to-be-enabled state the confirm announced.
        assertEquals(List.of("1:1", "2:10", "3:10"), Store.table("hrobs_processconfig").stream()
                .map(config -> config.getLong("process.id") + ":" + config.getString("enable")).collect(Collectors.toList()));

        // Messages pile up in order (confirm, success, then this tip), so a second sync that finds
        // every process configured only tips and adds no rows.
        this.list.invokeOperation("donothing_sync");
        assertEquals("tip: 经检测，暂无新的HR服务流程对象需同步。", this.list.messages().get(2));
    }

    @Test
    void cancelledConfirmSyncsNothing() {
        this.list.invokeOperation("donothing_sync");
        this.list.answerConfirm(MessageBoxResult.Cancel);
        assertEquals(1, Store.table("hrobs_processconfig").size());
    }

    @Test
    void syncIsRefusedWhileAnotherUserHoldsTheLock() {
        // Holding the lock key the sync operation takes makes the operation see another holder;
        // unlocking in finally keeps the lock from reaching later tests.
        DLock lock = DLock.create("hrobs_sync_process");
        lock.tryLock();
        try {
            this.list.invokeOperation("donothing_sync");
        } finally {
            lock.unlock();
        }
        // Only the tip is raised: no confirm appears while the lock is held.
        assertEquals(List.of("tip: 当前有其他用户正在同步HR服务流程对象，无需重复执行。"), this.list.messages());
    }
}
