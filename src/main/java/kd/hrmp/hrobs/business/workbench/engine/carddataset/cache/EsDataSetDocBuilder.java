/*
 * Builds the documents of the card data set cache: one ES document a row of a data set's data, as a
 * user's card on a page shows it. sanitizeKey turns a config key into the part of a field name after
 * dim_, ind_ or param_, the same rule for the index mapping, the documents and the cache report.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;

/**
 * 卡片数据集ES缓存文档构建
 */
public final class EsDataSetDocBuilder {

    private EsDataSetDocBuilder() {
    }

    /**
     * 字段名用 key：去除首尾空白，字母、数字、下划线以外的字符替换为下划线；空白 key 为 null
     */
    public static String sanitizeKey(String key) {
        return key == null || key.isBlank() ? null : key.trim().replaceAll("[^\\p{L}\\p{N}_]", "_");
    }

    /**
     * 一行数据的缓存文档：给定的固定字段，加上配置中每个维度、下钻层级和指标在该行的值
     */
    public static Map<String, Object> buildDoc(Map<String, Object> fixedFields, DynamicObject row, CardDataSetConfig config) {
        Map<String, Object> doc = new LinkedHashMap<>(fixedFields);
        EsDataSetMappingBuilder.dataFields(config).forEach((field, key) -> {
            Object value = row.get(key);
            doc.put(field, value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : value);
        });
        return doc;
    }
}
