/*
 * Shows the documents cached in one ES index as a batched, text-only report, taking the index name
 * and optional user, page and card filters from the report's custom parameters. getColumns and
 * buildDataSet both get their column order from resolveFieldKeys, so headers and row values line
 * up. queryBatchBy runs first and returns a one-column DataSet of matching doc_id values, together
 * with the batch size and the total. The report then calls query once per batch, and query fetches
 * those documents in full. Rows are rendered by turning ID fields into name(raw) through one bulk
 * lookup per entity, and by reformatting the two date fields.
 */
package kd.hrmp.hrobs.formplugin.workbench.datasetconfig;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.IReportBatchQueryInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.service.query.es.storage.EsFilterField;
import kd.hr.hbp.business.service.query.es.storage.EsResultVo;
import kd.hr.hbp.business.service.query.es.storage.EsStorage;
import kd.hr.hbp.business.service.query.es.storage.EsStorageFactory;
import kd.hr.hbp.common.model.MultiLangEnumBridge;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetDimension;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetDrill;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetFilterParam;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetStatistic;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.EsDataSetDocBuilder;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.EsDataSetMappingBuilder;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.helper.CardDataSetServiceHelper;

/**
 * <p>工作台卡片数据集缓存数据列表数据插件
 * <p>列由 ES 索引 mapping 动态生成：固定字段在前，动态字段（ind_/dim_/param_）按字典序在后。
 * <p>分批查询逻辑如下：
 * <p>1.queryBatchBy 按过滤条件只查询 doc_id，并设置每批行数与总行数
 * <p>2.query 按当前批次的 doc_id 查询完整文档，ID 字段追加名称，日期字段格式化
 */
public class CardDataSetCacheReportListPlugin extends AbstractReportListDataPlugin {

    /**
     * Every failure path in this class logs here and then returns empty columns or an empty
     * DataSet rather than throwing.
     */
    private static final Log LOG = LogFactory.getLog(CardDataSetCacheReportListPlugin.class);

    /** 每批数据量 */
    private static final int BATCH_COUNT = 1000;

    /** ES 集群标识 */
    private static final String ES_REGION = "hr";

    /** ES 固定字段 */
    private static final List<String> FIXED_FIELDS = new ArrayList<>(EsDataSetMappingBuilder.FIXED_FIELDS);

    /** 自定义参数 key：索引名称参数 */
    private static final String PARAM_INDEX_NAME = "indexName";

    /** 自定义参数 key：用户 */
    private static final String PARAM_USER_FIELD = "queryuser";

    /** 自定义参数 key：页面 */
    private static final String PARAM_WBPAGE = "querywbpageset";

    /** 自定义参数 key：卡片 */
    private static final String PARAM_WBCARD = "querywbcard";

    // ==================== 固定字段元数据映射表 ====================

    /**
     * <p>ID字段→关联实体 映射表（页面展示为 名称(原值)）
     * <p>key: ES字段名, value: {实体编码, 名称字段, 匹配字段}
     */
    private static final Map<String, String[]> ID_FIELD_ENTITY_MAP = new LinkedHashMap<>();

    /** 需格式化展示的日期字段集合 */
    private static final Set<String> DATE_FORMAT_FIELDS = new HashSet<>(Arrays.asList("created_at", "expire_at"));

    /** 固定字段显示名称映射（key: ES字段名），多语言 */
    private static final Map<String, MultiLangEnumBridge> FIELD_CAPTION_MAP = new LinkedHashMap<>();

    static {
        // Each value is {entity, name field, match field}. buildIdNameMaps queries the entity on
        // the match field, and resolveDisplayValue renders the result as name(raw). dataset_id is
        // listed here but is hidden, so it is never looked up.
        ID_FIELD_ENTITY_MAP.put("dataset_id", new String[] { "hrobs_carddatasetinfo", "name", "id" });
        ID_FIELD_ENTITY_MAP.put("wbpage_id", new String[] { "hrobs_wbpageset", "name", "id" });
        // Cards are matched on their number rather than their id, so these values are collected
        // and compared as plain strings, without the long conversion used for the "id" entries.
        ID_FIELD_ENTITY_MAP.put("wbcard_id", new String[] { "hrobs_wbcard", "name", "number" });
        ID_FIELD_ENTITY_MAP.put("user_id", new String[] { "bos_user", "name", "id" });

        // Only fixed fields get captions here. buildTextColumn falls back to the bare field key
        // for any fixed field missing from this map.
        FIELD_CAPTION_MAP.put("wbpage_id",
            new MultiLangEnumBridge("工作台页面(wbpage_id)", "CardDataSetCacheReportListPlugin_1", "hrmp-hrobs-formplugin"));
        FIELD_CAPTION_MAP.put("wbcard_id",
            new MultiLangEnumBridge("工作台卡片(wbcard_id)", "CardDataSetCacheReportListPlugin_2", "hrmp-hrobs-formplugin"));
        FIELD_CAPTION_MAP.put("user_id",
            new MultiLangEnumBridge("用户(user_id)", "CardDataSetCacheReportListPlugin_3", "hrmp-hrobs-formplugin"));
        FIELD_CAPTION_MAP.put("created_at",
            new MultiLangEnumBridge("创建时间(created_at)", "CardDataSetCacheReportListPlugin_4", "hrmp-hrobs-formplugin"));
        FIELD_CAPTION_MAP.put("expire_at",
            new MultiLangEnumBridge("过期时间(expire_at)", "CardDataSetCacheReportListPlugin_5", "hrmp-hrobs-formplugin"));
        FIELD_CAPTION_MAP.put("row_seq",
            new MultiLangEnumBridge("行序号(row_seq)", "CardDataSetCacheReportListPlugin_6", "hrmp-hrobs-formplugin"));
        FIELD_CAPTION_MAP.put("locale",
            new MultiLangEnumBridge("语种(locale)", "CardDataSetCacheReportListPlugin_14", "hrmp-hrobs-formplugin"));
        FIELD_CAPTION_MAP.put("params_sig",
            new MultiLangEnumBridge("参数标记(params_sig)", "CardDataSetCacheReportListPlugin_7", "hrmp-hrobs-formplugin"));
    }

    /** 不展示列集合 */
    private static final Set<String> HIDDEN_FIELDS = new HashSet<>(Arrays.asList("doc_id", "dataset_id"));

    // ==================== 列定义 ====================

    /**
     * 列定义：在基础列后按索引 mapping 追加文本列；索引名称未就绪时只返回基础列。
     *
     * @return 报表列集合
     * @throws Throwable 方法执行过程中可能抛出异常
     */
    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        // Base columns come first, and the ES-derived columns are appended after them to the same
        // list.
        super.getColumns(columns);

        ReportQueryParam queryParam = getQueryParam();
        String indexName = getIndexName(queryParam);
        // Without an index name there is no mapping to read, so only the base columns are
        // returned.
        if (indexName == null || indexName.isEmpty()) {
            LOG.warn("CardDataSetCacheReportListPlugin.getColumns: indexName not available yet");
            return columns;
        }

        return buildColumns(indexName, columns);
    }

    /**
     * 构建 ES 字段的 report 列定义
     *
     * @param indexName ES 索引名称
     * @param columns 基础列集合
     * @return 列定义集合
     */
    private List<AbstractReportColumn> buildColumns(String indexName, List<AbstractReportColumn> columns) {
        try {
            // This is the same field order that buildDataSet uses, so each appended column lines
            // up with the row value built for it.
            List<String> fieldKeys = resolveFieldKeys(indexName);
            if (fieldKeys.isEmpty()) {
                LOG.warn("CardDataSetCacheReportListPlugin.buildColumns: no fields resolved for indexName:{}",
                    indexName);
                return columns;
            }

            // 从数据集配置解析维度、指标、参数字段的显示名称
            Map<String, String> dynamicCaptionMap = Collections.emptyMap();
            // For example, "hrobs_ds_cache_42" yields 42 and that dataset's config is loaded. An
            // unparsable suffix yields -1, and a suffix of 0 also fails the check below; in both
            // cases captions fall back to FIELD_CAPTION_MAP or the raw key.
            long datasetId = extractDatasetIdFromIndexName(indexName);
            if (datasetId > 0) {
                dynamicCaptionMap = buildDynamicFieldCaptionMap(datasetId);
            }

            for (String fieldKey : fieldKeys) {
                // Fixed fields are given a null map, so a dataset-config caption can never
                // override a fixed field's caption, even when a dynamic key shares its name.
                Map<String, String> captionMap = FIXED_FIELDS.contains(fieldKey) ? null : dynamicCaptionMap;
                columns.add(buildTextColumn(fieldKey, captionMap));
            }

            LOG.info("CardDataSetCacheReportListPlugin.buildColumns: indexName:{}, columns count:{}",
                indexName, columns.size());
        } catch (Exception e) {
            // The exception is swallowed, and the list is returned with whatever columns were
            // added before it.
            LOG.error("CardDataSetCacheReportListPlugin.buildColumns error, indexName:{}", indexName, e);
        }
        return columns;
    }

    /**
     * 解析 ES 索引的字段标识列表
     *
     * <p>根据 indexName 查询 mapping 的 properties，固定字段在前，其余字段按字典序在后，隐藏字段不返回。
     *
     * @param indexName ES 索引名称，非空
     * @return 字段标识列表，出错或无字段时为空列表
     */
    private List<String> resolveFieldKeys(String indexName) {
        try {
            EsStorage esStorage = EsStorageFactory.getStorage(ES_REGION);
            // Only the keys of the "properties" entry are used, as field names; their type
            // definitions are ignored.
            Map<String, Object> mapping = esStorage.getMapping(indexName);
            if (mapping == null) {
                LOG.warn("CardDataSetCacheReportListPlugin.resolveFieldKeys: mapping is null for indexName:{}",
                    indexName);
                return Collections.emptyList();
            }

            // This is an unchecked cast. A non-map "properties" value throws ClassCastException,
            // which the catch below turns into an empty list.
            Map<String, Object> properties = (Map<String, Object>)mapping.get("properties");
            if (properties == null || properties.isEmpty()) {
                LOG.warn("CardDataSetCacheReportListPlugin.resolveFieldKeys: properties is null for indexName:{}",
                    indexName);
                return Collections.emptyList();
            }

            // 固定字段在前，doc_id 和 dataset_id 不显示在列表中
            List<String> result = new ArrayList<>(properties.size());
            // Fixed fields follow the order of FIXED_FIELDS rather than the mapping, and are kept
            // only if the index actually defines them.
            for (String fixedField : FIXED_FIELDS) {
                if (properties.containsKey(fixedField) && !HIDDEN_FIELDS.contains(fixedField)) {
                    result.add(fixedField);
                }
            }

            // 动态字段按字典序排序
            List<String> dynamicFields = new ArrayList<>();
            // Every key outside the fixed list is treated as dynamic, whatever its prefix.
            for (String key : properties.keySet()) {
                if (!FIXED_FIELDS.contains(key) && !HIDDEN_FIELDS.contains(key)) {
                    dynamicFields.add(key);
                }
            }
            // Natural String order groups fields by prefix, e.g. dim_a, dim_b, ind_x, param_p_end,
            // param_p_op, param_p_start, so each parameter's sub-fields sit together.
            Collections.sort(dynamicFields);
            result.addAll(dynamicFields);
            return result;
        } catch (Exception e) {
            // Both getColumns and buildDataSet treat an empty list as nothing to show.
            LOG.error("CardDataSetCacheReportListPlugin.resolveFieldKeys error, indexName:{}", indexName, e);
            return Collections.emptyList();
        }
    }

    // ==================== 私有构建方法 ====================

    /**
     * 构建文本列
     *
     * <p>列名称取值顺序：
     * <ul>
     *   <li>动态字段名称映射中存在 → 该名称
     *   <li>固定字段 → FIELD_CAPTION_MAP 多语言名称
     *   <li>其它字段 → 字段标识本身
     * </ul>
     *
     * @param fieldKey           ES 字段标识
     * @param dynamicCaptionMap  动态字段名称映射（ind_/dim_/param_ 等），可为 null
     * @return ReportColumn 实例
     */
    private static ReportColumn buildTextColumn(String fieldKey, Map<String, String> dynamicCaptionMap) {
        LocaleString caption;
        // Only dynamic fields receive a non-null map. A dynamic key absent from the config falls
        // through to FIELD_CAPTION_MAP and then to the key itself.
        if (dynamicCaptionMap != null && dynamicCaptionMap.containsKey(fieldKey)) {
            caption = new LocaleString(dynamicCaptionMap.get(fieldKey));
        } else {
            MultiLangEnumBridge captionBridge = FIELD_CAPTION_MAP.get(fieldKey);
            // For unknown keys the key itself becomes the header, e.g. "ind_cnt".
            caption = captionBridge != null ? captionBridge.getLocaleString() : new LocaleString(fieldKey);
        }

        ReportColumn col = new ReportColumn();
        col.setFieldKey(fieldKey);
        col.setCaption(caption);
        // All columns are text because buildDataSet converts every value to a String, including
        // numbers and dates.
        col.setFieldType("text");
        return col;
    }

    // ==================== 动态字段名称解析 ====================

    /**
     * 从数据集配置构建字段名称映射（ES字段key → 显示名称(ES字段名)）
     *
     * <p>命名约定：
     * <ul>
     *   <li>ind_&lt;statisticKey&gt; → 指标
     *   <li>dim_&lt;groupKey&gt; → 维度
     *   <li>dim_&lt;drillKey&gt; → 下钻维度
     *   <li>param_&lt;paramKey&gt;(_start/_end/_op 等) → 参数
     * </ul>
     *
     * @param datasetId 数据集ID
     * @return 字段key→名称映射，配置不存在或出错时为空
     */
    private static Map<String, String> buildDynamicFieldCaptionMap(long datasetId) {
        Map<String, String> captionMap = new LinkedHashMap<>();
        try {
            // If loading or reading the config throws, the map keeps whatever captions were
            // gathered before the failure.
            CardDataSetConfig config = CardDataSetServiceHelper.getRuntimeConfig(datasetId);
            if (config == null) {
                return captionMap;
            }

            // Order matters when keys collide, because later puts overwrite earlier ones. For
            // example, a param_ caption from a filter parameter replaces a drill-level param_
            // caption with the same sanitized key.
            putDimCaptions(captionMap, config);
            putIndCaptions(captionMap, config);
            putParamCaptions(captionMap, config);
        } catch (Exception e) {
            LOG.warn("CardDataSetCacheReportListPlugin.buildDynamicFieldCaptionMap error, datasetId:{}", datasetId, e);
        }
        return captionMap;
    }

    private static void putDimCaptions(Map<String, String> captionMap, CardDataSetConfig config) {
        // A missing dimension list only means there are no dim_ captions; indicators and
        // parameters are still processed.
        if (config.getDimensionList() == null) {
            return;
        }
        for (CardDataSetDimension dim : config.getDimensionList()) {
            // The key goes through EsDataSetDocBuilder.sanitizeKey. The result must equal the
            // indexed field name, or buildTextColumn never uses this caption.
            String esField = "dim_" + EsDataSetDocBuilder.sanitizeKey(dim.getGroupKey());
            // The show name takes precedence over the plain group name. When both are null, the
            // field gets no caption here.
            LocaleString name = (dim.getGroupShowName() != null) ? dim.getGroupShowName() : dim.getGroupName();
            if (name != null) {
                captionMap.put(esField, captionOf(name.toString(), esField));
            }

            // 下钻维度：每级有 dim_ 字段，非最后一级另有 param_ 字段
            if (dim.isGroupIsDrilling()) {
                List<CardDataSetDrill> drillList = dim.getGroupDrillDicList();
                if (drillList == null || drillList.isEmpty()) {
                    continue;
                }
                // With three drill levels, lastIdx is 2. Levels 0 and 1 then get both dim_ and
                // param_ captions, while level 2 gets only dim_.
                int lastIdx = drillList.size() - 1;
                for (int i = 0; i < drillList.size(); i++) {
                    CardDataSetDrill drill = drillList.get(i);
                    String drillKey = EsDataSetDocBuilder.sanitizeKey(drill.getDrillKey());
                    // A null sanitized key skips that level entirely, including its param_
                    // caption.
                    if (drillKey == null) {
                        continue;
                    }
                    // dim_ 下钻名称：drillKey的多语言名称
                    String drillEsField = "dim_" + drillKey;
                    LocaleString drillName = drill.getDrillName();
                    if (drillName != null) {
                        captionMap.put(drillEsField, captionOf(drillName.toString(), drillEsField));
                    }
                    // param_ 下钻参数：非最后一级才有
                    if (i < lastIdx) {
                        String paramEsField = "param_" + drillKey;
                        // Unlike the dim_ caption, the param_ caption is still written when the
                        // drill has no name, using the sanitized key instead, e.g.
                        // "org(param_org)".
                        String drillNameStr = drillName != null ? drillName.toString() : drillKey;
                        captionMap.put(paramEsField, captionOf(drillNameStr, paramEsField));
                    }
                }
            }
        }
    }

    private static void putIndCaptions(Map<String, String> captionMap, CardDataSetConfig config) {
        if (config.getStatisticList() == null) {
            return;
        }
        for (CardDataSetStatistic stat : config.getStatisticList()) {
            // For example, statistic key "amt" with show name "Amount" yields the field "ind_amt"
            // and the caption "Amount(ind_amt)".
            String esField = "ind_" + EsDataSetDocBuilder.sanitizeKey(stat.getStatisticKey());
            LocaleString name = (stat.getStatisticShowName() != null) ? stat.getStatisticShowName() : stat.getStatisticName();
            if (name != null) {
                captionMap.put(esField, captionOf(name.toString(), esField));
            }
        }
    }

    /**
     * 参数字段名称映射，按参数字段类型生成：
     * <ul>
     *   <li>date/number/string → _op + _start + _end
     *   <li>basedata → _op + param 本身（选中值）
     *   <li>adminorg → param 本身（组织）+ _includeChildren
     *   <li>其他类型 → param 本身
     * </ul>
     */
    private static void putParamCaptions(Map<String, String> captionMap, CardDataSetConfig config) {
        if (config.getFilterParamList() == null) {
            return;
        }
        // 后缀：拼接在参数名称后
        String sfxOp = ResManager.loadKDString("-操作符", "CardDataSetCacheReportListPlugin_8", "hrmp-hrobs-formplugin");
        // Suffixes are loaded once per call in the current language. Each one is appended to the
        // parameter name, before the field name in parentheses.
        String sfxStart = ResManager.loadKDString("-起始值", "CardDataSetCacheReportListPlugin_9", "hrmp-hrobs-formplugin");
        String sfxEnd = ResManager.loadKDString("-结束值", "CardDataSetCacheReportListPlugin_10", "hrmp-hrobs-formplugin");
        String sfxVal = ResManager.loadKDString("-选中值", "CardDataSetCacheReportListPlugin_11", "hrmp-hrobs-formplugin");
        String sfxOrg = ResManager.loadKDString("-组织", "CardDataSetCacheReportListPlugin_12", "hrmp-hrobs-formplugin");
        String sfxChildren = ResManager.loadKDString("-含下级", "CardDataSetCacheReportListPlugin_13", "hrmp-hrobs-formplugin");
        for (CardDataSetFilterParam param : config.getFilterParamList()) {
            // Parameters whose key sanitizes to null get no captions at all.
            String rawKey = EsDataSetDocBuilder.sanitizeKey(param.getParamKey());
            if (rawKey == null) {
                continue;
            }
            LocaleString name = (param.getParamShowName() != null) ? param.getParamShowName() : param.getParamName();
            // A parameter with neither a show name nor a name is labelled with its sanitized key.
            String nameStr = (name != null) ? name.toString() : rawKey;

            // The field type's number decides which sub-fields get captions; a null type lands in
            // the last branch.
            String fieldType = (param.getParamFieldType() != null) ? param.getParamFieldType().getNumber() : null;
            String baseField = "param_" + rawKey;

            // date/number/string 都有 op/start/end 三个子字段
            if ("date".equals(fieldType) || "number".equals(fieldType) || "string".equals(fieldType)) {
                // For a date parameter with key "hire", this writes captions for param_hire_op,
                // param_hire_start and param_hire_end. Each caption is the name plus the matching
                // suffix plus the field in parentheses.
                captionMap.put(baseField + "_op", captionOf(nameStr + sfxOp, baseField + "_op"));
                captionMap.put(baseField + "_start", captionOf(nameStr + sfxStart, baseField + "_start"));
                captionMap.put(baseField + "_end", captionOf(nameStr + sfxEnd, baseField + "_end"));
            } else if ("basedata".equals(fieldType)) {
                // basedata: op + param本身(选中值)
                captionMap.put(baseField + "_op", captionOf(nameStr + sfxOp, baseField + "_op"));
                // basedata has no start or end value; the selected value is captioned under the
                // bare param_ key.
                captionMap.put(baseField, captionOf(nameStr + sfxVal, baseField));
            } else if ("adminorg".equals(fieldType)) {
                // adminorg: param本身(组织) + includeChildren
                captionMap.put(baseField, captionOf(nameStr + sfxOrg, baseField));
                // adminorg captions the bare key as the organisation, plus a companion
                // _includeChildren field, and has no _op field.
                captionMap.put(baseField + "_includeChildren", captionOf(nameStr + sfxChildren, baseField + "_includeChildren"));
            } else {
                // 其他类型：参数本身
                captionMap.put(baseField, captionOf(nameStr, baseField));
            }
        }
    }

    /**
     * For example, captionOf("Amount", "ind_amt") returns "Amount(ind_amt)", so the raw ES key
     * stays visible beside the display name.
     */
    private static String captionOf(String displayName, String esField) {
        return displayName + "(" + esField + ")";
    }

    /**
     * 从索引名称 hrobs_ds_cache_&lt;datasetId&gt; 解析数据集ID
     *
     * @param indexName ES 索引名称
     * @return 数据集ID，无法解析时为 -1
     */
    private static long extractDatasetIdFromIndexName(String indexName) {
        // Only this exact prefix is recognised. Any other index name yields -1, which disables
        // config-based captions.
        if (indexName != null && indexName.startsWith("hrobs_ds_cache_")) {
            String suffix = indexName.substring("hrobs_ds_cache_".length());
            try {
                // A sign is accepted too: "-5" parses to -5, which the caller's > 0 check rejects
                // just like the -1 fallback.
                return Long.parseLong(suffix);
            } catch (NumberFormatException e) {
                return -1L;
            }
        }
        return -1L;
    }

    // ==================== 数据查询方法 ====================

    /**
     * <p>分批查询入口：按过滤条件只查询 doc_id（最多 10000 条），
     * 设置每批行数与总行数，返回只含 doc_id 列的 DataSet。
     */
    @Override
    public DataSet queryBatchBy(ReportQueryParam queryParam) {
        LOG.info("CardDataSetCacheReportListPlugin.queryBatchBy start");
        // Timing covers the whole method. The finally block logs it on every exit, with total
        // still 0 on the early returns.
        long startTime = System.currentTimeMillis();

        int total = 0;
        try {
            String indexName = getIndexName(queryParam);
            if (indexName == null || indexName.isEmpty()) {
                LOG.warn("CardDataSetCacheReportListPlugin.queryBatchBy: indexName is empty");
                // The batch settings further down are skipped on this path, and an empty doc_id
                // DataSet is returned.
                return buildDocIdDataSet(Collections.emptyList());
            }

            EsStorage esStorage = EsStorageFactory.getStorage(ES_REGION);

            // 索引不存在时返回空结果
            if (!Boolean.TRUE.equals(esStorage.isIndexExist(indexName))) {
                LOG.warn("CardDataSetCacheReportListPlugin.queryBatchBy: index not exist, indexName:{}", indexName);
                return buildDocIdDataSet(Collections.emptyList());
            }

            // query rebuilds the same filters, so each batch is re-fetched under the conditions
            // that selected its doc_ids.
            List<EsFilterField> filters = buildFilters(queryParam);

            // 一次性查询 doc_id（只取 doc_id 字段）
            String[] selectFields = {"doc_id"};
            // Only doc_id is selected in this pass. At most 10000 ids are requested, so a larger
            // match set is counted and batched only up to that cap.
            EsResultVo esResult = esStorage.query(indexName, null, selectFields, filters, null, false, 0, 10000);
            // A null result and a null hit list both end as zero rows.
            List<Map<String, Object>> hits = (esResult != null) ? esResult.getResultData() : null;

            List<Object> docIdList = new ArrayList<>();
            if (hits != null) {
                for (Map<String, Object> hit : hits) {
                    Object docId = hit.get("doc_id");
                    // Hits without a doc_id are dropped, so total counts only rows that query can
                    // later fetch by id.
                    if (docId != null) {
                        docIdList.add(docId);
                    }
                }
            }

            // 以 doc_id 数量作为总行数，供报表分批
            total = docIdList.size();
            // With BATCH_COUNT at 1000, a total of 2500 ids makes batches of 1000, 1000 and 500
            // rows.
            IReportBatchQueryInfo byBatchInfo = queryParam.byBatchInfo();
            byBatchInfo.setCountPerBatch(BATCH_COUNT);
            byBatchInfo.setMaxRowCountCached(total);

            // The single doc_id column sits at index 0, which query reads back with getString(0).
            return buildDocIdDataSet(docIdList);
        } finally {
            // MessageFormat applies number grouping, so a total of 2500 is logged as "2,500" in
            // common locales.
            LOG.info(MessageFormat.format(
                "CardDataSetCacheReportListPlugin.queryBatchBy end, total={0}, batchSize={1}, cost={2}ms",
                total, BATCH_COUNT, System.currentTimeMillis() - startTime));
        }
    }

    /**
     * <p>按当前批次的 doc_id 查询 ES 文档，构建完整数据的 DataSet
     * <p>无批次行、索引名称为空或查询出错时返回空 DataSet
     */
    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object selectedObj) throws Throwable {

        IReportBatchQueryInfo byBatchInfo = reportQueryParam.byBatchInfo();

        // These rows come from the doc_id DataSet returned by queryBatchBy.
        List<Row> currentBatchRows = byBatchInfo.getCurrentBatchRows();
        // An empty batch ends here, before any ES call is made.
        if (currentBatchRows == null || currentBatchRows.isEmpty()) {
            LOG.info("CardDataSetCacheReportListPlugin.query: no batch rows");
            return buildEmptyDataSet();
        }

        String indexName = getIndexName(reportQueryParam);
        if (indexName == null || indexName.isEmpty()) {
            LOG.warn("CardDataSetCacheReportListPlugin.query: indexName is empty");
            return buildEmptyDataSet();
        }

        // Timing starts only after the early checks, so the log reflects the ES query and the row
        // building.
        long startTime = System.currentTimeMillis();
        try {
            // 当前批次的 doc_id
            Object[] docIdArr = new Object[currentBatchRows.size()];
            for (int i = 0; i < currentBatchRows.size(); i++) {
                // Column 0 is doc_id, which buildDocIdDataSet stored as a String.
                docIdArr[i] = currentBatchRows.get(i).getString(0);
            }

            List<EsFilterField> filters = buildFilters(reportQueryParam);
            // The doc_id "in" filter is added on top of the same user, page and card filters,
            // which limits the result to this batch's documents.
            filters.add(new EsFilterField(null, "doc_id", "in", docIdArr));

            EsStorage esStorage = EsStorageFactory.getStorage(ES_REGION);
            // The hit limit equals the number of ids in the batch, so all of them can come back in
            // one request.
            EsResultVo esResult = esStorage.query(indexName, null, null, filters, null, false, 0, docIdArr.length);
            List<Map<String, Object>> hits = (esResult != null) ? esResult.getResultData() : null;

            DataSet dataSet = buildDataSet(indexName, hits != null ? hits : Collections.emptyList());
            LOG.info(MessageFormat.format(
                "CardDataSetCacheReportListPlugin.query end, batchSize={0}, cost={1}ms",
                (hits != null ? hits.size() : 0), System.currentTimeMillis() - startTime));
            return dataSet;
        } catch (Exception e) {
            // Errors, including those thrown from buildDataSet, are logged and turned into an
            // empty DataSet with no columns.
            LOG.error("CardDataSetCacheReportListPlugin.query error", e);
            return buildEmptyDataSet();
        }
    }

    // ==================== 查询参数 ====================

    /**
     * 从自定义参数读取索引名称
     *
     * @param queryParam 查询参数
     * @return 索引名称（已去除首尾空白），未设置时为 null
     */
    private static String getIndexName(ReportQueryParam queryParam) {
        if (queryParam == null) {
            return null;
        }
        Map<String, Object> custom = queryParam.getCustomParam();
        Object val = custom.get(PARAM_INDEX_NAME);
        // The value is trimmed, so " hrobs_ds_cache_42 " becomes "hrobs_ds_cache_42". A blank
        // value becomes an empty string, which callers treat like null.
        return (val != null) ? val.toString().trim() : null;
    }

    /**
     * 按用户、页面、卡片自定义参数构建等值过滤条件，空值不参与过滤
     *
     * @param queryParam 查询参数
     * @return ES 过滤字段列表
     */
    private static List<EsFilterField> buildFilters(ReportQueryParam queryParam) {
        List<EsFilterField> filters = new ArrayList<>();
        if (queryParam == null) {
            return filters;
        }

        Map<String, Object> custom = queryParam.getCustomParam();

        Object userVal = custom.get(PARAM_USER_FIELD);
        // Blank or whitespace-only values add no filter. Other values are trimmed, so " 15 "
        // filters user_id = "15".
        if (userVal != null && !userVal.toString().trim().isEmpty()) {
            // The value is passed as a string, even for user_id.
            filters.add(new EsFilterField(null, "user_id", "=",
                new Object[] {userVal.toString().trim()}));
        }

        Object wbPageVal = custom.get(PARAM_WBPAGE);
        if (wbPageVal != null && !wbPageVal.toString().trim().isEmpty()) {
            filters.add(new EsFilterField(null, "wbpage_id", "=",
                new Object[] {wbPageVal.toString().trim()}));
        }

        Object wbCardVal = custom.get(PARAM_WBCARD);
        if (wbCardVal != null && !wbCardVal.toString().trim().isEmpty()) {
            filters.add(new EsFilterField(null, "wbcard_id", "=",
                new Object[] {wbCardVal.toString().trim()}));
        }

        // A fresh mutable list is returned, which query relies on when it appends the doc_id
        // filter.
        return filters;
    }

    // ==================== 构建 DataSet ====================

    /**
     * 构建分批查询用的 doc_id DataSet，供 query() 方法按批读取
     *
     * @param docIdList doc_id 列表
     * @return DataSet
     */
    private DataSet buildDocIdDataSet(List<Object> docIdList) {
        // The DataSet has one String column named doc_id. Ids are stored with toString, so
        // non-string ids from ES still fit.
        RowMeta rowMeta = new RowMeta(new Field[] {new Field("doc_id", DataType.StringType)});
        DataSetBuilder builder = Algo.create(getClass().getName()).createDataSetBuilder(rowMeta);
        for (Object docId : docIdList) {
            builder.append(new Object[] {docId != null ? docId.toString() : null});
        }
        return builder.build();
    }

    /**
     * 构建 DataSet：字段值统一转字符串
     * <p>ID字段追加名称：wbpage_id/wbcard_id/user_id 查表后显示为 名称(原值)
     * <p>日期字段格式化：created_at/expire_at 经 HRDateTimeUtils 格式化
     *
     * @param indexName ES 索引名称
     * @param rows      行数据
     * @return DataSet 实例
     */
    private DataSet buildDataSet(String indexName, List<Map<String, Object>> rows) {
        // Resolving the field keys again re-reads the mapping, so row columns follow exactly the
        // order getColumns used, with hidden fields excluded.
        List<String> fieldKeys = resolveFieldKeys(indexName);
        // When no fields resolve, the hits are discarded and an empty DataSet is returned.
        if (fieldKeys.isEmpty()) {
            return buildEmptyDataSet();
        }

        // 一次性构建 ID 字段→名称映射表
        Map<String, Map<String, String>> idNameMaps = buildIdNameMaps(rows);

        // Every column is StringType, matching the text columns built by buildTextColumn.
        int colCount = fieldKeys.size();
        String[] fieldNames = fieldKeys.toArray(new String[0]);
        DataType[] dataTypes = new DataType[colCount];
        Arrays.fill(dataTypes, DataType.StringType);

        RowMeta rowMeta = new RowMeta(fieldNames, dataTypes);
        DataSetBuilder builder = Algo.create(getClass().getName()).createDataSetBuilder(rowMeta);

        for (Map<String, Object> row : rows) {
            Object[] values = new Object[colCount];
            for (int i = 0; i < colCount; i++) {
                String fk = fieldNames[i];
                // A field missing from a document leaves that cell null.
                Object val = row.get(fk);
                // ID handling takes precedence over date formatting. A field in neither set is
                // simply converted with toString.
                String[] entityCfg = ID_FIELD_ENTITY_MAP.get(fk);
                if (val != null && entityCfg != null) {
                    // For example, a user_id of 1112233 becomes "name(1112233)" when its name is
                    // found.
                    values[i] = resolveDisplayValue(fk, val.toString(), entityCfg, idNameMaps);
                } else if (val != null && DATE_FORMAT_FIELDS.contains(fk)) {
                    values[i] = formatDateValue(val);
                } else {
                    values[i] = (val != null) ? val.toString() : null;
                }
            }
            builder.append(values);
        }

        return builder.build();
    }

    // ==================== ID→名称映射 ====================

    /**
     * <p>一次性构建 ID 字段→名称的映射表
     * <p>1.收集各 ID 字段去重后的值
     * <p>2.按关联实体 IN 批量查询名称
     *
     * @param rows 数据行
     * @return 映射表：fieldKey → (匹配值 → 名称)
     */
    private static Map<String, Map<String, String>> buildIdNameMaps(List<Map<String, Object>> rows) {
        // The map holds one entry per looked-up ID field; fields with no usable values map to an
        // empty map.
        Map<String, Map<String, String>> result = new HashMap<>(ID_FIELD_ENTITY_MAP.size());
        if (rows == null || rows.isEmpty()) {
            return result;
        }

        for (Map.Entry<String, String[]> entry : ID_FIELD_ENTITY_MAP.entrySet()) {
            String fieldName = entry.getKey();
            // 隐藏字段不查询名称
            if (HIDDEN_FIELDS.contains(fieldName)) {
                continue;
            }
            String entityName = entry.getValue()[0];
            String nameField = entry.getValue()[1];
            String matchField = entry.getValue()[2];

            // 收集去重值
            Set<Object> valueSet = new LinkedHashSet<>();
            for (Map<String, Object> row : rows) {
                Object rawVal = row.get(fieldName);
                if (rawVal != null && !rawVal.toString().trim().isEmpty()) {
                    // 按 id 匹配时转为 long 查询
                    if ("id".equals(matchField)) {
                        try {
                            valueSet.add(Long.parseLong(rawVal.toString()));
                        } catch (NumberFormatException e) {
                            // 跳过非数字值
                        }
                    } else {
                        // wbcard_id values are kept as unconverted strings, because they are
                        // matched on number.
                        valueSet.add(rawVal.toString());
                    }
                }
            }

            // This avoids running an IN query with no values.
            if (valueSet.isEmpty()) {
                result.put(fieldName, Collections.emptyMap());
                continue;
            }

            Map<String, String> keyNameMap = new HashMap<>(valueSet.size());
            try {
                // One IN query per entity covers all rows of the batch, instead of one query per
                // cell.
                QFilter matchFilter = new QFilter(matchField, "in", valueSet.toArray());
                DynamicObjectCollection coll =
                    QueryServiceHelper.query(entityName, matchField + "," + nameField, new QFilter[] {matchFilter});
                if (coll != null) {
                    for (DynamicObject obj : coll) {
                        // 统一按字符串读取
                        String key = obj.getString(matchField);
                        String name = obj.getString(nameField);
                        if (key != null) {
                            // A null name is stored as empty, which resolveDisplayValue treats as
                            // not found.
                            keyNameMap.put(key, name != null ? name : "");
                        }
                    }
                }
            } catch (Exception e) {
                // A failed lookup leaves that field's map empty or partial, and its values then
                // display raw.
                LOG.error("CardDataSetCacheReportListPlugin.buildIdNameMaps query error, field:{}, entity:{}",
                    fieldName, entityName, e);
            }
            result.put(fieldName, keyNameMap);
        }
        return result;
    }

    /**
     * <p>根据字段key和原值解析显示文本
     * <p>raw:1112233  ->  text:name(1112233)，找不到名称时返回原值
     */
    private static String resolveDisplayValue(String fk, String rawStr, String[] entityCfg,
                                               Map<String, Map<String, String>> idNameMaps) {
        Map<String, String> keyNameMap = idNameMaps.get(fk);
        // A missing or empty map means nothing was looked up, so the raw value is shown.
        if (keyNameMap == null || keyNameMap.isEmpty()) {
            return rawStr;
        }
        // 按 id 匹配时规范为 long 的字符串形式
        String lookupKey = rawStr;
        // This normalisation mirrors buildIdNameMaps: a raw "0042" looks up "42" but is still
        // displayed as "name(0042)".
        if ("id".equals(entityCfg[2])) {
            try {
                lookupKey = String.valueOf(Long.parseLong(rawStr));
            } catch (NumberFormatException e) {
                // keep raw string
            }
        }
        String nameVal = keyNameMap.get(lookupKey);
        // A blank name counts as not found.
        if (nameVal != null && !nameVal.trim().isEmpty()) {
            return nameVal + "(" + rawStr + ")";
        }
        return rawStr;
    }

    /**
     * 格式化日期字段
     * <pre>
     * 1.Date → format
     * 2.Number → 视为毫秒时间戳后 format
     * 3.其他类型 → 先按时间戳、再按日期字符串解析，均失败时返回原字符串
     * </pre>
     * @param val 日期原始值
     * @return 格式化后的字符串
     */
    private static String formatDateValue(Object val) {
        try {
            if (val instanceof Date) {
                return HRDateTimeUtils.format((Date) val);
            }
            if (val instanceof Number) {
                // Numbers are taken as epoch milliseconds.
                return HRDateTimeUtils.format(new Date(((Number) val).longValue()));
            }
            String strVal = val.toString().trim();
            // 尝试解析为时间戳
            try {
                // Numeric strings get the same treatment, so "1700000000000" and the number
                // 1700000000000 print alike.
                long epochMillis = Long.parseLong(strVal);
                return HRDateTimeUtils.format(new Date(epochMillis));
            } catch (NumberFormatException ignored) {
                // 尝试解析为日期字符串
                try {
                    // Non-numeric strings are parsed with HRDateTimeUtils.parseDate and
                    // reformatted. If parsing throws, the trimmed string is returned below.
                    Date parsed = HRDateTimeUtils.parseDate(strVal);
                    return HRDateTimeUtils.format(parsed);
                } catch (Exception ignored2) {
                    // 解析失败，返回原字符串
                }
            }
            return strVal;
        } catch (Exception e) {
            LOG.warn("CardDataSetCacheReportListPlugin.formatDateValue error, val:{}", val, e);
            // Any other failure falls back to the untrimmed toString of the value.
            return val.toString();
        }
    }

    /**
     * 构建空 DataSet
     *
     * @return 空 DataSet 实例
     */
    private DataSet buildEmptyDataSet() {
        // The DataSet has no fields and no rows; every empty or failing path of query and
        // buildDataSet returns it.
        return Algo.create(getClass().getName()).createDataSetBuilder(new RowMeta(new Field[] {})).build();
    }
}
