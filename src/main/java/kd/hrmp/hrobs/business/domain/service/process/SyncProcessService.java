/*
 * Syncs the HR service process objects (hrobs_serviceprocess: id, number, name) into the process
 * configs of the message centre: each object that has no config yet gets one, in the use state the
 * sync is asked for.
 */
package kd.hrmp.hrobs.business.domain.service.process;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hrmp.hrobs.business.domain.repository.ProcessConfigRepository;

/**
 * 同步HR服务流程对象
 */
public final class SyncProcessService {

    public static final String PROCESS_ENTITY = "hrobs_serviceprocess";

    private static final SyncProcessService INSTANCE = new SyncProcessService();

    private SyncProcessService() {
    }

    public static SyncProcessService getInstance() {
        return INSTANCE;
    }

    /**
     * The process objects that have no process config yet.
     */
    public DynamicObject[] getSyncProcess() {
        List<Long> configured = ProcessConfigRepository.getRepository().queryConfiguredProcessIds();
        return BusinessDataServiceHelper.load(PROCESS_ENTITY, "id,number,name", new QFilter[] {new QFilter("id", "not in", configured)});
    }

    /**
     * Adds a process config in the use state enable for each process object that has none; returns
     * how many were added.
     */
    public int syncProcess(String enable) {
        DynamicObject[] configs = Arrays.stream(getSyncProcess()).map(process -> {
            DynamicObject config = ProcessConfigRepository.getRepository().generateEmptyDynamicObject();
            config.set("process", process);
            config.set("enable", enable);
            return config;
        }).toArray(DynamicObject[]::new);
        SaveServiceHelper.save(configs);
        return configs.length;
    }
}
