/*
 * Builds the ES index that caches a card data set, "hrobs_ds_cache_<id>" in region "hr". Its mapping
 * holds the fixed fields of every cache document, then one field per dimension (and drill level),
 * statistic and filter param of the data set's runtime config, named as the cache report reads them:
 * dim_<key>, ind_<key>, and param_<key> with the sub-fields of the param's field type.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.service.query.es.storage.EsStorage;
import kd.hr.hbp.business.service.query.es.storage.EsStorageFactory;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetDimension;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetDrill;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetFilterParam;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetStatistic;

/**
 * 卡片数据集ES缓存索引结构构建
 */
public final class EsDataSetMappingBuilder {

    /** 缓存索引名称前缀，后接数据集ID */
    public static final String INDEX_PREFIX = "hrobs_ds_cache_";

    /** ES 集群标识 */
    public static final String ES_REGION = "hr";

    /** 固定字段及其类型 */
    private static final Map<String, String> FIXED_FIELD_TYPES = new LinkedHashMap<>();

    static {
        // Fixed fields enter every mapping in this order. FIXED_FIELDS and isFixedFieldsConsistent
        // check these same names and types, so changing a type here makes older indexes report as
        // inconsistent until they are rebuilt.
        FIXED_FIELD_TYPES.put("doc_id", "keyword");
        FIXED_FIELD_TYPES.put("dataset_id", "keyword");
        FIXED_FIELD_TYPES.put("wbpage_id", "keyword");
        FIXED_FIELD_TYPES.put("wbcard_id", "keyword");
        FIXED_FIELD_TYPES.put("user_id", "keyword");
        FIXED_FIELD_TYPES.put("created_at", "date");
        FIXED_FIELD_TYPES.put("expire_at", "date");
        FIXED_FIELD_TYPES.put("row_seq", "integer");
        FIXED_FIELD_TYPES.put("locale", "keyword");
        FIXED_FIELD_TYPES.put("params_sig", "keyword");
    }

    /** 缓存文档固定字段 */
    public static final List<String> FIXED_FIELDS = List.copyOf(FIXED_FIELD_TYPES.keySet());

    private EsDataSetMappingBuilder() {
    }

    /**
     * 索引不存在时按数据集配置创建索引
     */
    public static void buildAndCreateIndex(String dataSetIdStr, CardDataSetConfig config) {
        EsStorage storage = EsStorageFactory.getStorage(ES_REGION);
        String indexName = INDEX_PREFIX + dataSetIdStr;
        // Boolean.TRUE.equals treats a null answer from the storage as "absent", so the index is
        // then created. An index that already exists is left as it is, even if the config has
        // changed since; rebuildIndex covers that case by deleting first.
        if (!Boolean.TRUE.equals(storage.isIndexExist(indexName))) {
            storage.createIndex(indexName, Collections.singletonMap("properties", buildProperties(config)));
        }
    }

    /**
     * 删除索引（含其缓存文档）后按数据集配置重新创建
     */
    public static void rebuildIndex(String dataSetIdStr, CardDataSetConfig config) {
        // Deleting drops every cached document of the data set. Until the create below finishes,
        // the index is missing, and warm-up skips this data set.
        EsStorageFactory.getStorage(ES_REGION).deleteIndex(INDEX_PREFIX + dataSetIdStr);
        buildAndCreateIndex(dataSetIdStr, config);
    }

    /**
     * 索引 mapping 是否含全部固定字段且类型一致；索引不存在时为 false
     */
    public static boolean isFixedFieldsConsistent(String indexName) {
        // A null mapping, or one without a "properties" map (as for a missing index), yields
        // false.
        Map<String, Object> mapping = EsStorageFactory.getStorage(ES_REGION).getMapping(indexName);
        Object properties = mapping == null ? null : mapping.get("properties");
        if (!(properties instanceof Map)) {
            return false;
        }
        Map<?, ?> fields = (Map<?, ?>) properties;
        // Each fixed field's entry must equal a map holding only its type, e.g. {type=keyword} for
        // user_id. An entry with any further attribute counts as inconsistent, and dim_, ind_ and
        // param_ fields are not checked at all.
        return FIXED_FIELDS.stream().allMatch(field -> typeOf(FIXED_FIELD_TYPES.get(field)).equals(fields.get(field)));
    }

    /**
     * 数据字段：dim_ 与 ind_ 字段 → 数据行中取值的 key，按配置顺序
     */
    public static Map<String, String> dataFields(CardDataSetConfig config) {
        // Keys are field names and values are the raw config keys used to read the data row. The
        // LinkedHashMap keeps config order: each dimension followed by its drill levels, then the
        // statistics.
        Map<String, String> fields = new LinkedHashMap<>();
        for (CardDataSetDimension dim : listOf(config.getDimensionList())) {
            // Two keys that sanitize alike, such as "a b" and "a-b", share dim_a_b. The field
            // keeps its first position but reads the later key.
            putField(fields, "dim_", dim.getGroupKey());
            if (dim.isGroupIsDrilling()) {
                dim.getGroupDrillDicList().forEach(drill -> putField(fields, "dim_", drill.getDrillKey()));
            }
        }
        for (CardDataSetStatistic stat : listOf(config.getStatisticList())) {
            putField(fields, "ind_", stat.getStatisticKey());
        }
        return fields;
    }

    /**
     * 参数字段：下钻维度非最后一级的 param_ 字段，及筛选参数按字段类型的 param_ 字段
     */
    private static List<String> paramFields(CardDataSetConfig config) {
        List<String> fields = new ArrayList<>();
        for (CardDataSetDimension dim : listOf(config.getDimensionList())) {
            // Only the drill levels before the last get a param field. Drills [region, city,
            // street] give param_region and param_city; one drill level or none gives no field.
            List<CardDataSetDrill> drills = dim.isGroupIsDrilling() ? dim.getGroupDrillDicList() : Collections.emptyList();
            for (int i = 0; i < drills.size() - 1; i++) {
                String drillKey = EsDataSetDocBuilder.sanitizeKey(drills.get(i).getDrillKey());
                if (drillKey != null) {
                    fields.add("param_" + drillKey);
                }
            }
        }
        for (CardDataSetFilterParam param : listOf(config.getFilterParamList())) {
            String key = EsDataSetDocBuilder.sanitizeKey(param.getParamKey());
            if (key == null) {
                continue;
            }
            String base = "param_" + key;
            // A param without a field type falls to the last branch and gets only its base field.
            String fieldType = param.getParamFieldType() != null ? param.getParamFieldType().getNumber() : null;
            // For example, key "hiredate" of type date yields param_hiredate_op,
            // param_hiredate_start and param_hiredate_end.
            if ("date".equals(fieldType) || "number".equals(fieldType) || "string".equals(fieldType)) {
                fields.addAll(List.of(base + "_op", base + "_start", base + "_end"));
            } else if ("basedata".equals(fieldType)) {
                fields.addAll(List.of(base + "_op", base));
            } else if ("adminorg".equals(fieldType)) {
                fields.addAll(List.of(base, base + "_includeChildren"));
            } else {
                fields.add(base);
            }
        }
        return fields;
    }

    private static Map<String, Object> buildProperties(CardDataSetConfig config) {
        Map<String, Object> properties = new LinkedHashMap<>();
        FIXED_FIELD_TYPES.forEach((field, type) -> properties.put(field, typeOf(type)));
        // dataFields yields only dim_ and ind_ names, so statistics are mapped as double and
        // dimensions, drill levels included, as keyword. The prefixes keep these names from
        // clashing with the fixed fields.
        dataFields(config).keySet().forEach(field -> properties.put(field, typeOf(field.startsWith("ind_") ? "double" : "keyword")));
        // A param field named twice, as when a drill key equals a filter param key, ends up once,
        // since the map replaces the entry.
        paramFields(config).forEach(field -> properties.put(field, typeOf("keyword")));
        return properties;
    }

    private static void putField(Map<String, String> fields, String prefix, String key) {
        String sanitized = EsDataSetDocBuilder.sanitizeKey(key);
        // Blank or null keys are dropped, so a dimension or statistic without a key gets no field
        // and is never read from rows.
        if (sanitized != null) {
            fields.put(prefix + sanitized, key);
        }
    }

    private static <T> List<T> listOf(List<T> list) {
        // Lets a config without a dimension, statistic or param list produce no fields of that
        // kind instead of failing.
        return list == null ? Collections.emptyList() : list;
    }

    private static Map<String, Object> typeOf(String type) {
        return Collections.singletonMap("type", type);
    }
}
