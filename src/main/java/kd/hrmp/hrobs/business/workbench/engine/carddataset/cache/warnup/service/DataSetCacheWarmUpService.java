/*
 * Warms the card data set cache. For every enabled data set whose runtime config and cache index
 * exist, it writes one document a row of the data set's data for every user on every card that
 * shows the data set (wbdscardinfo.dsconfig), the card's page set (sourcewbschlayout) being its
 * page. The data rows are those of the query entity that the data set record names in dataentity.
 * Warm-up runs with no params, and a document lives for a day; the same user, card, page and row
 * keep the same doc_id, so the next warm-up replaces it.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.warnup.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.service.query.es.storage.EsStorageFactory;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.EsDataSetCacheService;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.EsDataSetDocBuilder;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.EsDataSetMappingBuilder;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.helper.CardDataSetServiceHelper;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbCardRepository;

/**
 * 看板数据集缓存预热
 */
public class DataSetCacheWarmUpService {

    private static final Log LOG = LogFactory.getLog(DataSetCacheWarmUpService.class);

    /** 缓存有效期 */
    private static final long TIME_TO_LIVE = TimeUnit.DAYS.toMillis(1);

    /** 预热不带参数，参数标记为空 */
    private static final String NO_PARAMS_SIG = "";

    /**
     * Each enabled data set is handled on its own: a skip, or an exception from building or
     * saving, is logged and the loop goes on. The index is never created here, so a data set is
     * warmed only after buildAndCreateIndex has run for it.
     */
    public void warmUpCache() {
        DynamicObjectCollection dataSets = QueryServiceHelper.query(CardDataSetServiceHelper.ENTITY_NAME, "id,dataentity",
            new QFilter[] {new QFilter("enable", "=", "1")});
        // With no filter, every bos_user row is read once and reused for all data sets.
        DynamicObjectCollection users = QueryServiceHelper.query("bos_user", "id", null);
        EsDataSetCacheService cacheService = new EsDataSetCacheService();
        for (DynamicObject dataSet : dataSets) {
            String dataSetId = dataSet.getString("id");
            try {
                CardDataSetConfig config = CardDataSetServiceHelper.getRuntimeConfig(dataSet.getLong("id"));
                String dataEntity = dataSet.getString("dataentity");
                if (config == null || StringUtils.isBlank(dataEntity) || !cacheService.isIndexExist(dataSetId)) {
                    LOG.info("DataSetCacheWarmUpService.warmUpCache skip, datasetId:{}", dataSetId);
                    continue;
                }
                // All documents of the data set are built in memory before one bulk save, cards ×
                // users × rows of them. For example, 2 cards, 100 users and 50 rows give 10,000
                // documents.
                List<Map<String, Object>> docs = buildDocs(dataSetId, config, dataEntity, users);
                // doc_id is named as the id field, so a document with the doc_id an earlier run
                // wrote replaces that one.
                EsStorageFactory.getStorage(EsDataSetMappingBuilder.ES_REGION)
                    .bulkSave(EsDataSetMappingBuilder.INDEX_PREFIX + dataSetId, "doc_id", docs);
                LOG.info("DataSetCacheWarmUpService.warmUpCache, datasetId:{}, docs:{}", dataSetId, docs.size());
            } catch (Exception e) {
                LOG.error("DataSetCacheWarmUpService.warmUpCache failed, datasetId:{}", dataSetId, e);
            }
        }
    }

    private static List<Map<String, Object>> buildDocs(String dataSetId, CardDataSetConfig config, String dataEntity,
            DynamicObjectCollection users) {
        // The select list is the raw config keys from dataFields. The LinkedHashSet lists a key
        // once when a dimension, drill level or statistic share it.
        String selectFields = String.join(",", new LinkedHashSet<>(EsDataSetMappingBuilder.dataFields(config).values()));
        // With no filter, every row of the query entity is read, and row_seq below follows the
        // order the query returns them in.
        DynamicObjectCollection rows = QueryServiceHelper.query(dataEntity, selectFields, null);
        DynamicObject[] cards = new WbCardRepository().query("number,sourcewbschlayout",
            new QFilter[] {new QFilter("wbdscardinfo.dsconfig", "=", Long.parseLong(dataSetId))});
        // Taken once, so every document of this data set shares created_at, and expire_at is that
        // value plus 86,400,000 ms.
        long createdAt = System.currentTimeMillis();
        List<Map<String, Object>> docs = new ArrayList<>();
        for (DynamicObject card : cards) {
            String pageId = String.valueOf(card.getLong("sourcewbschlayout"));
            String cardNumber = card.getString("number");
            for (DynamicObject user : users) {
                String userId = user.getString("id");
                for (int seq = 0; seq < rows.size(); seq++) {
                    Map<String, Object> fixed = new LinkedHashMap<>();
                    // Joins data set id, page id, card number, user id, params signature and row
                    // index with underscores. The row index keeps the rows of one user's card
                    // apart.
                    fixed.put("doc_id", String.join("_", dataSetId, pageId, cardNumber, userId, NO_PARAMS_SIG, String.valueOf(seq)));
                    fixed.put("dataset_id", dataSetId);
                    fixed.put("wbpage_id", pageId);
                    fixed.put("wbcard_id", cardNumber);
                    fixed.put("user_id", userId);
                    fixed.put("created_at", createdAt);
                    fixed.put("expire_at", createdAt + TIME_TO_LIVE);
                    fixed.put("row_seq", seq);
                    // Locale.SIMPLIFIED_CHINESE gives "zh_CN" for every document.
                    fixed.put("locale", Locale.SIMPLIFIED_CHINESE.toString());
                    fixed.put("params_sig", NO_PARAMS_SIG);
                    // buildDoc copies these fixed fields first and then appends the dim_ and ind_
                    // values, which cannot overwrite them because no fixed name carries either
                    // prefix.
                    docs.add(EsDataSetDocBuilder.buildDoc(fixed, rows.get(seq), config));
                }
            }
        }
        return docs;
    }
}
