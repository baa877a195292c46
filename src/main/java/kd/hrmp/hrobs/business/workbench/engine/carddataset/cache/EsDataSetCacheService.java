/*
 * Answers questions about a card data set's cache index, named by the bare data set id.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache;

import kd.hr.hbp.business.service.query.es.storage.EsStorageFactory;

/**
 * 卡片数据集ES缓存服务
 */
public class EsDataSetCacheService {

    /**
     * 数据集的缓存索引 hrobs_ds_cache_{dataSetId} 是否存在
     */
    public boolean isIndexExist(String dataSetIdStr) {
        return Boolean.TRUE.equals(EsStorageFactory.getStorage(EsDataSetMappingBuilder.ES_REGION)
            .isIndexExist(EsDataSetMappingBuilder.INDEX_PREFIX + dataSetIdStr));
    }
}
