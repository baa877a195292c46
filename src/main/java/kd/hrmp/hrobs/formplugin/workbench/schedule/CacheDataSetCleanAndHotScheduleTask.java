/*
 * Scheduled job that maintains the card dataset cache. When the cache switch in the system
 * parameters is off, it clears all cache and stops. Otherwise it removes expired documents, then
 * makes sure every enabled card dataset has an ES index whose fixed-field mapping is consistent,
 * and finally warms the cache. Index building runs before warm-up, so any index created in this
 * run already exists when warm-up starts.
 */
package kd.hrmp.hrobs.formplugin.workbench.schedule;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hrmp.hrobs.business.domain.utils.HROMSystemParamUtil;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.EsDataSetCacheCleaner;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.EsDataSetCacheService;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.EsDataSetMappingBuilder;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.warnup.service.DataSetCacheWarmUpService;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.helper.CardDataSetServiceHelper;

/**
 * 看板数据集缓存清理、ES索引创建和缓存预热定时任务
 */
public class CacheDataSetCleanAndHotScheduleTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(CacheDataSetCleanAndHotScheduleTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        // 检查看板数据缓存总开关，关闭时清理全部缓存
        boolean dsCardCacheEnabled = HROMSystemParamUtil.getDsCardCacheEnabled();
        // When the switch is off, the job only clears the cache. No index creation, mapping check
        // or warm-up happens in that run.
        if (!dsCardCacheEnabled) {
            LOG.info("CacheDataSetCleanAndHotScheduleTask.execute, ds card cache disabled");
            EsDataSetCacheCleaner.getInstance().cleanAllCache();
            return;
        }
		
		EsDataSetCacheCleaner.getInstance().cleanExpiredDocuments();

        // Errors inside index building are caught and logged there, so warm-up still runs after a
        // failure.
        buildDataSetCacheIndex();
		
		// 数据集缓存预热
		new DataSetCacheWarmUpService().warmUpCache();
    }

    /**
     * 为所有已启用的看板数据集创建 ES 索引（如果索引不存在）
     */
    private void buildDataSetCacheIndex() {

        LOG.info("CacheDataSetCleanAndHotScheduleTask.buildDataSetCacheIndex start");

        // The outer catch covers failures of the dataset query itself.
        try {
            // 查询所有已启用的看板数据集
            DynamicObjectCollection enabledDataSets = QueryServiceHelper.query(
                    "hrobs_carddatasetinfo", "id",
                    new QFilter[]{new QFilter("enable", "=", "1")}
            );

            if (enabledDataSets == null || enabledDataSets.isEmpty()) {
                LOG.info("CacheDataSetCleanAndHotScheduleTask.buildDataSetCacheIndex no enabled datasets");
                return;
            }

            // One service instance is reused for the existence check of every dataset.
            EsDataSetCacheService cacheService = new EsDataSetCacheService();
            
            for (DynamicObject ds : enabledDataSets) {
                long cardDataSetId = ds.getLong("id");
                // The per-dataset try means one failing dataset is logged and the loop moves on to
                // the rest.
                try {
                	String cardDataSetIdStr = String.valueOf(cardDataSetId);
                    // 如果索引已存在，检查固定字段结构是否一致，不一致则重建索引
                	if (cacheService.isIndexExist(cardDataSetIdStr)) {
                		// The index name is the prefix plus the dataset id, e.g. id 1001 gives
                		// "hrobs_ds_cache_1001".
                		String indexName = "hrobs_ds_cache_" + cardDataSetIdStr;
                		if (!EsDataSetMappingBuilder.isFixedFieldsConsistent(indexName)) {
                			LOG.warn("CacheDataSetCleanAndHotScheduleTask.buildDataSetCacheIndex mapping inconsistent, force rebuild, datasetId:{}", cardDataSetId);
                			CardDataSetConfig config = CardDataSetServiceHelper.getRuntimeConfig(cardDataSetId);
                			// Without a runtime config, an inconsistent index is left as it is,
                			// and no further message is logged.
                			if (config != null) {
                				EsDataSetMappingBuilder.rebuildIndex(cardDataSetIdStr, config);
                			}
                        }
                		// An existing index never reaches buildAndCreateIndex, whether or not it
                		// was rebuilt.
                		continue;
                	}

                    CardDataSetConfig config = CardDataSetServiceHelper.getRuntimeConfig(cardDataSetId);
                    // A dataset with no runtime config gets no index in this run and is tried
                    // again on the next run.
                    if (config == null) {
                        LOG.warn("CacheDataSetCleanAndHotScheduleTask.buildDataSetCacheIndex config null, datasetId:{}", cardDataSetId);
                        continue;
                    }

                    EsDataSetMappingBuilder.buildAndCreateIndex(cardDataSetIdStr, config);
	                
                } catch (Exception e) {
                    LOG.error(String.format("CacheDataSetCleanAndHotScheduleTask.buildDataSetCacheIndex failed, datasetId:%s", cardDataSetId), e);
                }
            }

        } catch (Exception e) {
            LOG.error("CacheDataSetCleanAndHotScheduleTask.buildDataSetCacheIndex error", e);
        }

        // This is logged even after caught errors, but not after the early return for no enabled
        // datasets.
        LOG.info("CacheDataSetCleanAndHotScheduleTask.buildDataSetCacheIndex end");
    }
}
