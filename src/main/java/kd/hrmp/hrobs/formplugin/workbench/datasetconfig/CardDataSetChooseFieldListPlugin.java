/*
 * Shows a paged, in-memory list of fields to choose for a card dataset, built from the
 * "selectFieldData" custom parameter instead of a database query. The "entryPrefixName" custom
 * parameter picks one of four kinds (group, statistic, param or auth). That kind decides which
 * columns beforeCreateListColumns removes, which parse method the nested data provider calls, and
 * whether listRowClick checks the selection. For "param", must-select rows cannot be deselected:
 * the page cache holds the must-select keys, the last selection and a flag that cancels every
 * second click event. Each row id is "key|localized name|field type id", and the must-select check
 * compares only the part before the first "|".
 */
package kd.hrmp.hrobs.formplugin.workbench.datasetconfig;

import com.alibaba.fastjson.JSONArray;

import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetDimension;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetFilterParam;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetStatistic;
import kd.hr.hbp.common.workbench.hr.carddataset.model.HRCardDataSetAuth;

/**
 * 卡片数据集配置
 * CardDataSetChooseFieldListPlugin
 *
 */
public final class CardDataSetChooseFieldListPlugin extends AbstractListPlugin {

    /**
     * 选择字段列表表单
     */
    private static final String BILL_FORM_ID = "hrobs_choosefield_page";
    /**
     * 标识
     */
    private static final String ID = "id";
    /**
     * 字段标识
     */
    private static final String FIELDID = "fieldid";
    /**
     * 字段名称
     */
    private static final String FIELDNUMBER = "fieldnumber";
    /**
     * 字段类型
     */
    private static final String FIELDTYPE = "fieldtype";
    /**
     * 字段类型名称
     */
    private static final String FIELDTYPENAME = "fieldtypename";
    /**
     * BD字段
     */
    private static final String BDFIELD = "bdfield";
    /**
     * 是否必选
     */
    private static final String MUSTSELECT = "mustselect";
    /**
     * 是否支持钻取
     */
    private static final String DRILLING = "drilling";
    /**
     * 支持排序
     */
    private static final String ISSORT = "issort";
    /**
     * selectFieldData自定义参数
     */
    private static final String SELECT_FIELD_DATA = "selectFieldData";
    /**
     * Values compared against the "entryPrefixName" custom parameter to choose the data source and
     * visible columns; any other or missing value yields an empty list with every column kept.
     */
    private static final String ENTRY_PREFIX_GROUP = "group";
    private static final String ENTRY_PREFIX_STATISTIC = "statistic";
    private static final String ENTRY_PREFIX_PARAM = "param";
    private static final String ENTRY_PREFIX_AUTH = "auth";
    /**
     * Page cache keys: the JSON list of must-select param keys, and the JSON
     * ListSelectedRowCollection left after the last handled click.
     */
    private static final String CACHE_NOT_CANCEL_SELECTED_ROWS = "notCancelSelectedRows";
    private static final String CACHE_LAST_SELECTED_ROWS = "lastSelectedRows";

    @Override
    public void initialize() {
        super.initialize();
        // Points the list control at the choose-field entity, whose fields (id, fieldid,
        // fieldnumber and so on) the provider fills.
        BillList bList = this.getControl("billlistap");
        bList.setBillFormId(BILL_FORM_ID);
    }

    @Override
    public void listRowClick(ListRowClickEvent evt) {
        // 筛选项的必选行不允许取消勾选
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // Only param lists are checked; for the other kinds the click event passes through
        // untouched.
        String entryPrefixName = (String) formShowParameter.getCustomParam("entryPrefixName");
        if (ENTRY_PREFIX_PARAM.equals(entryPrefixName)) {
            // 重复点击时取消本次处理
            String repeatedClick = this.getPageCache().get("repeatedClick");
            // A handled click sets this flag, so the next event is cancelled and the flag cleared;
            // the event after that is handled normally again.
            if (StringUtils.isNotEmpty(repeatedClick) && "true".equals(repeatedClick)) {
                this.getPageCache().remove("repeatedClick");
                evt.setCancel(true);
                return;
            }
            // Must-select keys are worked out once per page and cached as a JSON list, so later
            // clicks skip reparsing selectFieldData.
            String notCancelSelectedRowsStr = this.getPageCache().get(CACHE_NOT_CANCEL_SELECTED_ROWS);
            List<String> notCancelSelectedRows;
            if (StringUtils.isNotEmpty(notCancelSelectedRowsStr)) {
                notCancelSelectedRows = SerializationUtils.fromJsonStringToList(notCancelSelectedRowsStr, String.class);
            } else {
                JSONArray paramJsonList = (JSONArray) formShowParameter.getCustomParam(SELECT_FIELD_DATA);
                // With no params nothing is must-select, so the selection and the cache stay as
                // they are.
                if (paramJsonList == null || paramJsonList.isEmpty()) {
                    return;
                }
                List<CardDataSetFilterParam> paramList = paramJsonList.toJavaList(CardDataSetFilterParam.class);
                // 过滤掉非必填项，剩下的都是必填项
                notCancelSelectedRows = paramList.stream().filter(CardDataSetFilterParam::isParamMustSelect)
                        .map(CardDataSetFilterParam::getParamKey)
                        .collect(Collectors.toList());
                this.getPageCache().put(CACHE_NOT_CANCEL_SELECTED_ROWS, SerializationUtils.toJsonString(notCancelSelectedRows));
            }
            // Empty on the first handled click, so nothing is restored then; afterwards it holds
            // the final selection stored below.
            String lastSelectedRowsStr = this.getPageCache().get(CACHE_LAST_SELECTED_ROWS);
            ListSelectedRowCollection selectedRows = evt.getListSelectedRowCollection();
            StringBuilder notCancelSelectedRowName = new StringBuilder();
            if (StringUtils.isNotEmpty(lastSelectedRowsStr)) {
                ListSelectedRowCollection lastSelectedRows = SerializationUtils.fromJsonString(lastSelectedRowsStr, ListSelectedRowCollection.class);
                // 之前已选择的行 ,如果取消了必选条件，需要更新已选行缓存，并提示不可清除的消息
                List<Object> selectedRowKeys = Arrays.asList(selectedRows.getPrimaryKeyValues());
                for (ListSelectedRow lastSelectedRow : lastSelectedRows) {
                    // A row counts as removed when its key is missing from the new selection; the
                    // key's first "|" segment is the param key, e.g. "age|Age|3" gives "age". A
                    // removed must-select row is added back and its name collected.
                    if (!selectedRowKeys.contains(lastSelectedRow.getPrimaryKeyValue())
                            && notCancelSelectedRows.contains(lastSelectedRow.getPrimaryKeyValue().toString().split("\\|")[0])
                    ) {
                        if (notCancelSelectedRowName.length() != 0) {
                            notCancelSelectedRowName.append(",");
                        }
                        notCancelSelectedRowName.append(lastSelectedRow.getName());
                        selectedRows.add(lastSelectedRow);
                    }
                }
            }
            // Names are joined with commas, e.g. "A,B", and fill %1$s of the localized error
            // message.
            if (notCancelSelectedRowName.length() > 0) {
                this.getView().showErrorNotification(
                        String.format(ResManager.loadKDString("%1$s筛选条件是必选条件，不能删除。", "CardDataSetChooseFieldListPlugin_1", "hrmp-hrobs-formplugin", new Object[0]), notCancelSelectedRowName));
            }
            // Writes back the selection including the restored rows, then makes the grid show the
            // same rows.
            evt.setListSelectedRowCollection(selectedRows);

            BillList billList = this.getControl("billlistap");
            // 让datagrid选择相关已选择的数据
            billList.selectRows(selectedRows.getRowKeys());

            // The flag and the final selection must both be stored so the next event is skipped
            // and the following one can be compared against this state.
            this.getPageCache().put("repeatedClick", "true");
            this.getPageCache().put(CACHE_LAST_SELECTED_ROWS, SerializationUtils.toJsonString(selectedRows));

        }
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String entryPrefixName = (String) formShowParameter.getCustomParam("entryPrefixName");
        // A ListIterator is used so columns can be removed while iterating. The net result:
        // statistic drops bdfield, mustselect and drilling; group drops mustselect; param drops
        // drilling and issort; auth drops mustselect, drilling and issort.
        ListIterator<IListColumn> iterator = args.getListColumns().listIterator();
        while (iterator.hasNext()) {
            IListColumn column = iterator.next();
            if (BDFIELD.equals(column.getListFieldKey())) {
                // 指标不展示bd字段
                if (ENTRY_PREFIX_STATISTIC.equals(entryPrefixName)
                ) {
                    iterator.remove();
                }
            } else if (MUSTSELECT.equals(column.getListFieldKey())) {
                // 分组，指标，权限不支持必选条件
                if (ENTRY_PREFIX_GROUP.equals(entryPrefixName)
                        || ENTRY_PREFIX_STATISTIC.equals(entryPrefixName)
                        || ENTRY_PREFIX_AUTH.equals(entryPrefixName)
                ) {
                    iterator.remove();
                }
            } else if (DRILLING.equals(column.getListFieldKey())) {
                // 筛选，指标，权限不支持钻取
                if (ENTRY_PREFIX_PARAM.equals(entryPrefixName)
                        || ENTRY_PREFIX_STATISTIC.equals(entryPrefixName)
                        || ENTRY_PREFIX_AUTH.equals(entryPrefixName)
                ) {
                    iterator.remove();
                }
            } else if (ISSORT.equals(column.getListFieldKey())) {
                // 筛选，权限不支持排序
                if (ENTRY_PREFIX_PARAM.equals(entryPrefixName)
                        || ENTRY_PREFIX_AUTH.equals(entryPrefixName)
                ) {
                    iterator.remove();
                }
            }
        }

    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // Replaces the default provider so rows come from the form's custom parameter instead of a
        // query.
        args.setListDataProvider(new ChooseFieldProviderImpl());
    }

    /**
     * Inner, non-static class so it can reach the plugin's view; every getData call rebuilds the
     * rows from the custom parameter.
     */
    class ChooseFieldProviderImpl extends ListDataProvider {

        @Override
        public DynamicObjectCollection getData(int start, int limit) {
            FormShowParameter formShowParameter = CardDataSetChooseFieldListPlugin.this.getView().getFormShowParameter();
            String entryPrefixName = (String) formShowParameter.getCustomParam("entryPrefixName");

            // 构建数据
            final DynamicObjectCollection col = new DynamicObjectCollection(EntityMetadataCache.getDataEntityType(BILL_FORM_ID), null);
            // 根据条件规则过滤数据
            List<QFilter> qfilterList = this.getQFilters();
            // A search looks at every entry, not only this page's: all are built, and the matches
            // are paged below.
            boolean searched = qfilterList != null && !qfilterList.isEmpty();
            int from = searched ? 0 : start;
            int size = searched ? Integer.MAX_VALUE : limit;
            // An unknown prefix leaves col empty and never sets a data count.
            if (ENTRY_PREFIX_GROUP.equals(entryPrefixName)) {
                parseGroupData(from, size, formShowParameter, col);
            } else if (ENTRY_PREFIX_STATISTIC.equals(entryPrefixName)) {
                parseStatisticData(from, size, formShowParameter, col);
            } else if (ENTRY_PREFIX_PARAM.equals(entryPrefixName)) {
                parseParamData(from, size, formShowParameter, col);
            } else if (ENTRY_PREFIX_AUTH.equals(entryPrefixName)) {
                parseAuthData(from, size, formShowParameter, col);
            }

            // qfilterList 不为空
            if (searched) {
                // 创建过滤后的数据集合
                DynamicObjectCollection filteredCol = new DynamicObjectCollection(EntityMetadataCache.getDataEntityType(BILL_FORM_ID), null);
                int matches = 0;
                // 遍历所有数据
                for (DynamicObject colItem : col) {
                    // 遍历每个过滤规则
                    for (QFilter qfilter : qfilterList) {
                        // Only values containing "#" count; the text after the first "#" is the
                        // search text, e.g. "fieldid#sal" gives "sal", matched as a substring of
                        // fieldid or fieldnumber. Values without "#" match nothing, so an item no
                        // filter matches is dropped.
                        String value = (String) qfilter.getValue();
                        if (value != null && value.contains("#")) {
                            // 使用 "#" 作为分隔符拆分字符串，限制拆分结果为 2 个部分
                            String[] parts = value.split("#", 2);
                            String queryCondition = parts[1];
                            // 检查当前条目是否符合过滤条件
                            if (colItem.getString(FIELDID).contains(queryCondition)
                                    || colItem.getString(FIELDNUMBER).contains(queryCondition)) {
                                // 将符合条件的条目添加到过滤后的集合中，只取本页的
                                if (matches >= start && matches < start + limit) {
                                    filteredCol.add(colItem);
                                }
                                matches++;
                                // Filters are OR-ed, and the break adds an item matching several
                                // filters only once.
                                break;  // 添加后跳出内层循环，继续处理下一个条目
                            }
                        }
                    }
                }
                // 使用过滤后的数据集合设置查询结果，总数为全部匹配数
                this.getQueryResult().setDataCount(matches);
                this.getQueryResult().setCollection(filteredCol);
                return filteredCol;
            } else {
                // 如果没有过滤条件，则直接设置原始数据集合
                this.getQueryResult().setCollection(col);
                return col;
            }

        }

        /**
         * Shared pattern of all four parse methods: build an object for every entry but add only
         * indexes in [start, start+limit), e.g. start 20, limit 20 keeps 20..39, then set the data
         * count to the full list size so the pager knows the total.
         */
        private void parseAuthData(int start, int limit, FormShowParameter formShowParameter, DynamicObjectCollection col) {
            JSONArray authJsonList = (JSONArray) formShowParameter.getCustomParam(SELECT_FIELD_DATA);
            if (authJsonList == null || authJsonList.isEmpty()) {
                return;
            }
            List<HRCardDataSetAuth> authList = authJsonList.toJavaList(HRCardDataSetAuth.class);
            int index = 0;
            for (HRCardDataSetAuth auth : authList) {
                DynamicObject dObj = BusinessDataServiceHelper.newDynamicObject(BILL_FORM_ID);
                // The composite id lets listRowClick recover the key by splitting on "|"; a key
                // that itself contains "|" would be cut short there.
                String idStr = String.join("|",
                        auth.getAuthKey(),
                        auth.getAuthName().getLocaleValue(),
                        auth.getAuthFieldType().getId().toString());
                dObj.set(ID, idStr);
                dObj.set(FIELDID, auth.getAuthKey());
                // fieldnumber gets the name object itself, not its localized string, while the id
                // uses the localized value.
                dObj.set(FIELDNUMBER, auth.getAuthName());
                dObj.set(FIELDTYPE, auth.getAuthFieldType().transferToDyn());
                dObj.set(FIELDTYPENAME, auth.getAuthFieldType().getName());
                dObj.set(BDFIELD, auth.getAuthBDField());
                if (index >= start && index < start + limit) {
                    col.add(dObj);
                }
                index++;
            }
            // 设置总记录数
            this.getQueryResult().setDataCount(authList.size());
        }

        /**
         * Same as parseAuthData plus the mustselect flag; listRowClick reads the same flag again
         * from the same custom parameter on its own.
         */
        private void parseParamData(int start, int limit, FormShowParameter formShowParameter, DynamicObjectCollection col) {
            JSONArray paramJsonList = (JSONArray) formShowParameter.getCustomParam(SELECT_FIELD_DATA);
            if (paramJsonList == null || paramJsonList.isEmpty()) {
                return;
            }
            List<CardDataSetFilterParam> paramList = paramJsonList.toJavaList(CardDataSetFilterParam.class);
            int index = 0;
            for (CardDataSetFilterParam param : paramList) {
                DynamicObject dObj = BusinessDataServiceHelper.newDynamicObject(BILL_FORM_ID);
                String idStr = String.join("|",
                        param.getParamKey(),
                        param.getParamName().getLocaleValue(),
                        param.getParamFieldType().getId().toString());
                dObj.set(ID, idStr);
                dObj.set(FIELDID, param.getParamKey());
                dObj.set(FIELDNUMBER, param.getParamName());
                dObj.set(FIELDTYPE, param.getParamFieldType().transferToDyn());
                dObj.set(FIELDTYPENAME, param.getParamFieldType().getName());
                dObj.set(BDFIELD, param.getParamBDField());
                dObj.set(MUSTSELECT, param.isParamMustSelect());
                if (index >= start && index < start + limit) {
                    col.add(dObj);
                }
                index++;
            }
            // 设置总记录数
            this.getQueryResult().setDataCount(paramList.size());
        }


        /**
         * Statistics get issort but no bdfield or mustselect, matching the columns kept for this
         * kind.
         */
        private void parseStatisticData(int start, int limit, FormShowParameter formShowParameter,
                                        DynamicObjectCollection col) {
            JSONArray statisticJsonList =
                    (JSONArray) formShowParameter.getCustomParam(SELECT_FIELD_DATA);
            if (statisticJsonList == null || statisticJsonList.isEmpty()) {
                return;
            }
            List<CardDataSetStatistic> statisticList = statisticJsonList.toJavaList(CardDataSetStatistic.class);
            int index = 0;
            for (CardDataSetStatistic statistic : statisticList) {
                final DynamicObject dObj = BusinessDataServiceHelper.newDynamicObject(BILL_FORM_ID);
                // Built by concatenation, so a null field type id shows up as the text "null",
                // whereas the other kinds call toString on it.
                String idStr = statistic.getStatisticKey() + "|"
                        + statistic.getStatisticName().getLocaleValue() + "|"
                        + statistic.getStatisticFieldType().getId();
                dObj.set(ID, idStr);
                dObj.set(FIELDID, statistic.getStatisticKey());
                dObj.set(FIELDNUMBER, statistic.getStatisticName());
                dObj.set(FIELDTYPE, statistic.getStatisticFieldType().transferToDyn());
                dObj.set(FIELDTYPENAME, statistic.getStatisticFieldType().getName());
                dObj.set(ISSORT, statistic.isStatisticIssort());
                if (index >= start && index < start + limit) {
                    col.add(dObj);
                }
                index++;
            }
            this.getQueryResult().setDataCount(statisticList.size());
        }


        /**
         * Groups are the only kind that sets drilling, and they also set bdfield and issort.
         */
        private void parseGroupData(int start, int limit, FormShowParameter formShowParameter,
                                    DynamicObjectCollection col) {
            JSONArray groupJsonList =
                    (JSONArray) formShowParameter.getCustomParam(SELECT_FIELD_DATA);
            if (groupJsonList == null || groupJsonList.isEmpty()) {
                return;
            }
            List<CardDataSetDimension> groupList = groupJsonList.toJavaList(CardDataSetDimension.class);
            int index = 0;
            for (CardDataSetDimension group : groupList) {
                DynamicObject dObj = BusinessDataServiceHelper.newDynamicObject(BILL_FORM_ID);
                String idStr = String.join("|",
                        group.getGroupKey(),
                        group.getGroupName().getLocaleValue(),
                        group.getGroupFieldType().getId().toString());
                dObj.set(ID, idStr);
                dObj.set(FIELDID, group.getGroupKey());
                dObj.set(FIELDNUMBER, group.getGroupName());
                dObj.set(FIELDTYPE, group.getGroupFieldType().transferToDyn());
                dObj.set(FIELDTYPENAME, group.getGroupFieldType().getName());
                dObj.set(BDFIELD, group.getGroupBDField());
                dObj.set(DRILLING, group.isGroupIsDrilling());
                dObj.set(ISSORT, group.isGroupIssort());
                if (index >= start && index < start + limit) {
                    col.add(dObj);
                }
                index++;
            }
            // 设置总记录数
            this.getQueryResult().setDataCount(groupList.size());
        }
    }


}
