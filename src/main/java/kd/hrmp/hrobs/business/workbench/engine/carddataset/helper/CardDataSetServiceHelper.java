/*
 * Reads the configuration of a card data set (hrobs_carddatasetinfo). The design configuration is
 * the catalogue of fields that the data set's provider offers: dimensions, statistics, filter
 * params, "other" settings (the "auth" fields) and the report type. It is kept on the data set
 * record, as the JSON text of a CardDataSetConfig in the field designconfig.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.helper;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;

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
}
