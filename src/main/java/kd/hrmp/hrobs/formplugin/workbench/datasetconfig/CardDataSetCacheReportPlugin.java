/*
 * Backs a report for looking into the per-dataset ES cache, where the index name is always built
 * as "hrobs_ds_cache_" plus the dataset id. Before binding, it fills and locks the dataset and
 * page-set filters from launch parameters and sets the user filter to the current user. A query is
 * blocked when no dataset is chosen or the index is reported missing. It then passes the filter
 * values to the report data side as string custom parameters. A toolbar button rebuilds the
 * selected dataset's index structure from its runtime config and then refreshes the report.
 */
package kd.hrmp.hrobs.formplugin.workbench.datasetconfig;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.service.query.es.storage.EsStorage;
import kd.hr.hbp.business.service.query.es.storage.EsStorageFactory;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.EsDataSetMappingBuilder;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.helper.CardDataSetServiceHelper;

/**
 * 卡片数据集ES缓存数据穿透查询报表插件
 *
 * <p>功能：
 * <ul>
 *   <li>选择数据集（可通过 indexName 参数自动填充）</li>
 *   <li>按数据集、人员、分组页集、卡片过滤查询ES缓存数据</li>
 *   <li>重建数据集的ES索引结构</li>
 * </ul>
 *
 * <p>参数：
 * <ul>
 *   <li>indexName：ES索引名称，格式 hrobs_ds_cache_{datasetId}</li>
 * </ul>
 */
public class CardDataSetCacheReportPlugin extends AbstractReportFormPlugin {

    private static final Log LOG = LogFactory.getLog(CardDataSetCacheReportPlugin.class);

    /**
     * Used as the key of the launch custom parameter read in beforeBindData and of the query
     * custom parameter written in beforeQuery.
     */
    static final String PARAM_INDEX_NAME = "indexName";

    /**
     * These field keys also serve as the query custom parameter keys in beforeQuery, and
     * FIELD_WBPAGE is also read as a launch parameter key.
     */
    private static final String FIELD_DATASET = "querycarddataset";
    private static final String FIELD_USER = "queryuser";
    private static final String FIELD_WBPAGE = "querywbpageset";
    private static final String FIELD_WBCARD = "querywbcard";
    private static final String TOOLBAR_AP = "toolbarap";
    private static final String MAPPING_REBUILD_BTN = "mappingrebuild";

    /**
     * Region passed to EsStorageFactory when verifyQuery checks that the index exists.
     */
    private static final String ES_REGION = "hr";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration itemClick never fires for the toolbar, so the rebuild button
        // would do nothing.
        addItemClickListeners(TOOLBAR_AP);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // Any other toolbar item gets only the superclass handling.
        if (MAPPING_REBUILD_BTN.equals(itemKey)) {
            onMappingRebuildClick();
        }
    }

    /**
     * 重建索引：按当前选中数据集重新创建ES索引结构。
     */
    private void onMappingRebuildClick() {
        Object datasetVal = getModel().getValue(FIELD_DATASET);
        // Stays 0 when the field is empty or holds something other than a DynamicObject, and the
        // guard below treats 0 as "no dataset selected".
        long cardDataSetId = 0;
        if (datasetVal instanceof DynamicObject) {
            cardDataSetId = ((DynamicObject) datasetVal).getLong("id");
        }
        if (cardDataSetId == 0) {
            getView().showErrorNotification(ResManager.loadKDString("请先选择数据集", "CardDataSetCacheReportPlugin_2", "hrmp-hrobs-formplugin"));
            return;
        }

        final String idStr = String.valueOf(cardDataSetId);
        // Built here only for the success message and the logs; the builder receives the bare id
        // string, e.g. "1001".
        String indexName = "hrobs_ds_cache_" + idStr;

        try {
            // The runtime config supplies the structure to rebuild from, so a null config stops
            // with an error and the index is left untouched.
            CardDataSetConfig config = CardDataSetServiceHelper.getRuntimeConfig(cardDataSetId);
            if (config == null) {
                getView().showErrorNotification(ResManager.loadKDString("数据集配置不存在，ID：", "CardDataSetCacheReportPlugin_6", "hrmp-hrobs-formplugin") + cardDataSetId);
                return;
            }
            EsDataSetMappingBuilder.rebuildIndex(idStr, config);
            getView().showSuccessNotification(ResManager.loadKDString("索引结构重建成功：", "CardDataSetCacheReportPlugin_7", "hrmp-hrobs-formplugin") + indexName);
            LOG.info("CardDataSetCacheReportPlugin.onMappingRebuildClick success, indexName:{}", indexName);
            // 重建成功后自动刷新报表展示
            getView().invokeOperation("refresh");
        } catch (Exception ex) {
            // Any failure from loading the config or rebuilding is logged and its message shown,
            // and the refresh is skipped.
            LOG.error("CardDataSetCacheReportPlugin.onMappingRebuildClick error, indexName:{}", indexName, ex);
            getView().showErrorNotification(ResManager.loadKDString("操作失败，请查看日志：", "CardDataSetCacheReportPlugin_8", "hrmp-hrobs-formplugin") + ex.getMessage());
        }
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        final IFormView view = getView();
        // The cast assumes the form was opened as a report, which is the only way this plugin's
        // host form is shown.
        final ReportShowParameter showParameter = (ReportShowParameter) view.getFormShowParameter();

        // 从 indexName 自动填充数据集字段，并禁用（只读）
        Object indexNameParam = showParameter.getCustomParams().get(PARAM_INDEX_NAME);
        // The dataset field is disabled whenever the parameter is present, even if the prefix does
        // not match, the id fails to parse or no record is found, so the field can end up locked
        // and empty.
        if (indexNameParam != null) {
            String indexName = indexNameParam.toString().trim();
            if (indexName.startsWith("hrobs_ds_cache_")) {
                String idStr = indexName.substring("hrobs_ds_cache_".length());
                try {
                    // For "hrobs_ds_cache_1001" the suffix "1001" parses to 1001 and is looked up
                    // in hrobs_carddatasetinfo; a suffix like "abc" throws and is only logged.
                    long datasetId = Long.parseLong(idStr);
                    DynamicObject datasetObj = BusinessDataServiceHelper.loadSingleFromCache(datasetId, "hrobs_carddatasetinfo");
                    if (datasetObj != null) {
                        getModel().setValue(FIELD_DATASET, datasetObj);
                        LOG.info("CardDataSetCacheReportPlugin.beforeBindData, set dataset:{}", datasetId);
                    }
                } catch (NumberFormatException e) {
                    LOG.warn("CardDataSetCacheReportPlugin.beforeBindData, invalid indexName:{}", indexName);
                }
            }
            // 禁用数据集字段（只读）
            getView().setEnable(Boolean.FALSE, FIELD_DATASET);
        }

        // 从自定义参数自动填充分组页集字段，并禁用（只读）
        Object wbPageParam = showParameter.getCustomParams().get(FIELD_WBPAGE);
        if (wbPageParam != null) {
            try {
                // The raw parameter is trimmed before parsing, and a bad value only logs a
                // warning; the page-set field is locked whatever the result.
                long wbPageId = Long.parseLong(wbPageParam.toString().trim());
                DynamicObject wbPageObj = BusinessDataServiceHelper.loadSingleFromCache(wbPageId, "hrobs_wbpageset");
                if (wbPageObj != null) {
                    getModel().setValue(FIELD_WBPAGE, wbPageObj);
                    LOG.info("CardDataSetCacheReportPlugin.beforeBindData, set wbPage:{}", wbPageId);
                }
            } catch (NumberFormatException e) {
                LOG.warn("CardDataSetCacheReportPlugin.beforeBindData, invalid wbPageParam:{}", wbPageParam);
            }
            // 禁用分组页集字段（只读）
            getView().setEnable(Boolean.FALSE, FIELD_WBPAGE);
        }

        // 设置默认人员为当前用户
        try {
            // A user id of 0 skips the lookup, and any failure is only logged, so opening the
            // report never depends on setting the default user.
            long currentUserId = UserServiceHelper.getCurrentUserId();
            if (currentUserId != 0) {
                DynamicObject currentUser = BusinessDataServiceHelper.loadSingleFromCache(currentUserId, "bos_user");
                if (currentUser != null) {
                    getModel().setValue(FIELD_USER, currentUser);
                    LOG.info("CardDataSetCacheReportPlugin.beforeBindData, set default user:{}", currentUserId);
                }
            }
        } catch (Exception e) {
            LOG.warn("CardDataSetCacheReportPlugin.beforeBindData, failed to set default user", e);
        }
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        // 数据集不填时不允许查询
        Object datasetVal = getModel().getValue(FIELD_DATASET);
        // A non-DynamicObject value or an id of 0 both count as missing and stop the query.
        if (!(datasetVal instanceof DynamicObject) || ((DynamicObject) datasetVal).getLong("id") == 0) {
            getView().showErrorNotification(ResManager.loadKDString("请先选择数据集", "CardDataSetCacheReportPlugin_1", "hrmp-hrobs-formplugin"));
            return false;
        }
        long datasetId = ((DynamicObject) datasetVal).getLong("id");
        String indexName = "hrobs_ds_cache_" + datasetId;
        // 检查索引是否存在
        try {
            EsStorage esStorage = EsStorageFactory.getStorage(ES_REGION);
            // Boolean.TRUE.equals treats a null answer the same as "not found".
            if (!Boolean.TRUE.equals(esStorage.isIndexExist(indexName))) {
                getView().showErrorNotification(ResManager.loadKDString("索引不存在，请先执行结构重建：", "CardDataSetCacheReportPlugin_9", "hrmp-hrobs-formplugin") + indexName);
                return false;
            }
        } catch (Exception e) {
            LOG.warn("CardDataSetCacheReportPlugin.verifyQuery: failed to check index existence, indexName:{}", indexName, e);
            // 检查失败不阻断查询，继续由后续流程处理
        }
        // The superclass still has the final say once the dataset and index checks pass.
        return super.verifyQuery(queryParam);
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        Object datasetVal = getModel().getValue(FIELD_DATASET);
        long datasetId = 0;
        if (datasetVal instanceof DynamicObject) {
            datasetId = ((DynamicObject) datasetVal).getLong("id");
        }
        // With dataset 1001 the index name is "hrobs_ds_cache_1001" and querycarddataset is
        // "1001"; with no dataset the index name is an empty string while querycarddataset is
        // null.
        String indexName = datasetId > 0 ? "hrobs_ds_cache_" + datasetId : "";
        queryParam.getCustomParam().put(PARAM_INDEX_NAME, indexName);
        queryParam.getCustomParam().put(FIELD_DATASET, datasetId > 0 ? String.valueOf(datasetId) : null);
        Object userVal = getModel().getValue(FIELD_USER);
        String userId = null;
        if (userVal instanceof DynamicObject) {
            // An id of 0 is sent as null, so an empty user field means no user filter.
            long id = ((DynamicObject) userVal).getLong("id");
            if (id != 0) {
                userId = String.valueOf(id);
            }
        }
        queryParam.getCustomParam().put(FIELD_USER, userId);
        
        // 处理分组页集参数
        Object wbPageVal = getModel().getValue(FIELD_WBPAGE);
        String wbPageId = null;
        if (wbPageVal instanceof DynamicObject) {
            // As with the user, a missing or zero page-set id is passed as null.
            long id = ((DynamicObject) wbPageVal).getLong("id");
            if (id != 0) {
                wbPageId = String.valueOf(id);
            }
        }
        queryParam.getCustomParam().put(FIELD_WBPAGE, wbPageId);
        
        // 处理卡片编号参数
        Object wbCardVal = getModel().getValue(FIELD_WBCARD);
        String wbCardNumber = null;
        if (wbCardVal instanceof DynamicObject) {
            // The card filter is sent by its number rather than its id, and a blank number is
            // dropped the same way as an empty field.
            wbCardNumber = ((DynamicObject) wbCardVal).getString("number");
            // 空白编号视为未填写
            if (wbCardNumber != null && wbCardNumber.trim().isEmpty()) {
                wbCardNumber = null;
            }
        }
        queryParam.getCustomParam().put(FIELD_WBCARD, wbCardNumber);
        
        // The logged values are exactly what was put into the custom parameters, which helps match
        // this query with the data side's filters.
        LOG.info("CardDataSetCacheReportPlugin.beforeQuery, indexName:{}, userFilter:{}, wbPageId:{}, wbCardNumber:{}", 
                indexName, userId, wbPageId, wbCardNumber);
    }
}
