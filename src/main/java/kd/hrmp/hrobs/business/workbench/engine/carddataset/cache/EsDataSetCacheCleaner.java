/*
 * Clears the card data set cache in ES: every cache index at once when the cache is switched off,
 * or, in every cache index, the documents whose expire_at has passed.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache;

import java.util.Collections;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.service.query.es.storage.EsFilterField;
import kd.hr.hbp.business.service.query.es.storage.EsStorageFactory;

/**
 * 卡片数据集ES缓存清理
 */
public final class EsDataSetCacheCleaner {

    private static final Log LOG = LogFactory.getLog(EsDataSetCacheCleaner.class);

    private static final EsDataSetCacheCleaner INSTANCE = new EsDataSetCacheCleaner();

    /** 全部缓存索引 */
    private static final String ALL_CACHE_INDEXES = EsDataSetMappingBuilder.INDEX_PREFIX + "*";

    private EsDataSetCacheCleaner() {
    }

    public static EsDataSetCacheCleaner getInstance() {
        return INSTANCE;
    }

    /**
     * 删除全部数据集缓存索引
     */
    public void cleanAllCache() {
        boolean deleted = EsStorageFactory.getStorage(EsDataSetMappingBuilder.ES_REGION).deleteIndex(ALL_CACHE_INDEXES);
        LOG.info("EsDataSetCacheCleaner.cleanAllCache, deleted:{}", deleted);
    }

    /**
     * 删除各缓存索引中已过期（expire_at 早于当前时间）的文档
     */
    public void cleanExpiredDocuments() {
        EsFilterField expired = new EsFilterField(null, "expire_at", "<", new Object[] {System.currentTimeMillis()});
        long deleted = EsStorageFactory.getStorage(EsDataSetMappingBuilder.ES_REGION)
            .deleteByQuery(ALL_CACHE_INDEXES, Collections.singletonList(expired));
        LOG.info("EsDataSetCacheCleaner.cleanExpiredDocuments, deleted:{}", deleted);
    }
}
