/*
 * Reads the configuration of a card data set (hrobs_carddatasetinfo). The design configuration is
 * the catalogue of fields that the data set's provider offers: dimensions, statistics, filter
 * params, "other" settings (the "auth" fields) and the report type. It is kept on the data set
 * record, as the JSON text of a CardDataSetConfig in the field designconfig. The runtime
 * configuration is what the configuration bill saved on the same record: its name and the rows
 * of its dimension, statistic and param grids.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.helper;

import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetDimension;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetFieldType;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetFilterParam;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetStatistic;

/**
 * 卡片数据集服务
 */
public final class CardDataSetServiceHelper {

    public static final String ENTITY_NAME = "hrobs_carddatasetinfo";

    private CardDataSetServiceHelper() {
    }

    /**
     * The design configuration of the data set; null when the data set is unknown or its provider
     * defines nothing.
     */
    public static CardDataSetConfig getDesignConfig(Long dataSetId, CardDataSetReq req) {
        DynamicObject dataSet = BusinessDataServiceHelper.loadSingle(dataSetId, ENTITY_NAME);
        String designConfig = dataSet == null ? null : dataSet.getString("designconfig");
        return StringUtils.isBlank(designConfig) ? null : JSON.parseObject(designConfig, CardDataSetConfig.class);
    }

    /**
     * The runtime configuration of the data set, read from the grids its configuration bill saved
     * (groupentryentity, statisticentryentity, paramentryentity); null when the data set is unknown
     * or has neither a dimension nor a statistic saved.
     */
    public static CardDataSetConfig getRuntimeConfig(long dataSetId) {
        DynamicObject dataSet = BusinessDataServiceHelper.loadSingle(dataSetId, ENTITY_NAME);
        if (dataSet == null) {
            return null;
        }
        DynamicObjectCollection groups = dataSet.getDynamicObjectCollection("groupentryentity");
        DynamicObjectCollection statistics = dataSet.getDynamicObjectCollection("statisticentryentity");
        if (groups.isEmpty() && statistics.isEmpty()) {
            return null;
        }
        CardDataSetConfig config = new CardDataSetConfig();
        config.setName(localeOf(dataSet, "name"));
        config.setDimensionList(groups.stream().map(row -> {
            CardDataSetDimension dimension = new CardDataSetDimension();
            dimension.setGroupKey(row.getString("groupkey"));
            dimension.setGroupName(localeOf(row, "groupname"));
            dimension.setGroupShowName(localeOf(row, "groupshowname"));
            dimension.setGroupIsDrilling(row.getBoolean("groupisdrilling"));
            dimension.setGroupDrillDic(row.getString("groupdrilldic_tag"));
            return dimension;
        }).collect(Collectors.toList()));
        config.setStatisticList(statistics.stream().map(row -> {
            CardDataSetStatistic statistic = new CardDataSetStatistic();
            statistic.setStatisticKey(row.getString("statistickey"));
            statistic.setStatisticName(localeOf(row, "statisticname"));
            statistic.setStatisticShowName(localeOf(row, "statisticshowname"));
            return statistic;
        }).collect(Collectors.toList()));
        config.setFilterParamList(dataSet.getDynamicObjectCollection("paramentryentity").stream().map(row -> {
            CardDataSetFilterParam param = new CardDataSetFilterParam();
            param.setParamKey(row.getString("paramkey"));
            param.setParamName(localeOf(row, "paramname"));
            param.setParamShowName(localeOf(row, "paramshowname"));
            DynamicObject fieldType = row.getDynamicObject("paramfieldtype");
            if (fieldType != null) {
                CardDataSetFieldType type = new CardDataSetFieldType();
                type.setId(fieldType.getLong("id"));
                type.setNumber(fieldType.getString("number"));
                type.setName(fieldType.getString("name"));
                param.setParamFieldType(type);
            }
            return param;
        }).collect(Collectors.toList()));
        return config;
    }

    private static LocaleString localeOf(DynamicObject row, String field) {
        String text = row.getString(field);
        return StringUtils.isBlank(text) ? null : new LocaleString(text);
    }
}
