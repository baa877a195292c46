/*
 * Lists the employees due a care blessing for one care type, whose id arrives as the string custom
 * parameter HROBS_CARE_TYPE, and lets the user send blessings to selected rows. setFilter fetches
 * the current user's warning results for that care type and caches them in the page cache, keyed
 * by person number. It also limits the list to those employee numbers. A replacement data provider
 * reads that cache, sorts all matching persons by the month and day of their birthday or entry
 * date, and serves pages in that order. beforePackageData fills each row's description and caches
 * the warning results of the shown page, keyed by person id, which itemClick passes to the
 * send-bless form, so setFilter must run before paging and packaging.
 */
package kd.hrmp.hrobs.formplugin.carebless;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRQueryEntityHelper;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.workbench.hr.carebless.bo.EarlyWarningQueryBo;
import kd.hr.hbp.common.workbench.hr.carebless.bo.EarlyWarningResBo;
import kd.hr.hbp.common.workbench.hr.carebless.enums.CareEarlyWarnRelEnum;
import kd.hr.hbp.formplugin.web.HRCoreBaseList;
import kd.hrmp.hrobs.business.workbench.hr.carebless.CareBlessBusiness;
import kd.hrmp.hrobs.formplugin.utils.ShowFormUtils;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * 员工关怀-关怀祝福列表插件
 */
public final class CareBlessPersonListPlugin extends HRCoreBaseList {
    /**
     * Used only to trace nanosecond timestamps around the cache and loop steps in
     * beforePackageData.
     */
    private static final Log LOG = LogFactory.getLog(CareBlessPersonListPlugin.class);
    /**
     * Same value as the literal page-cache key for the Base64 map of person number to warning
     * result, written in setFilter and read by the data provider and beforePackageData.
     */
    private static final String CACHE_WARN_MSG_INFO = "cache_warn_msg_info";
    /**
     * Same value as the literal page-cache key for the Base64 map of person id to warning result,
     * written per page in beforePackageData and read in itemClick.
     */
    private static final String CACHE_FORECAST_SENDDATE = "cache_forecast_senddate";

    /**
     * Instance helper that beforePackageData uses to build each row's description and forecast
     * send date.
     */
    private final CareBlessBusiness careBlessBusiness = new CareBlessBusiness();

    /**
     * 界面加载事件，清空标题
     * @param e PreOpenFormEventArgs
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        FormShowParameter formShowParameter = e.getFormShowParameter();
        formShowParameter.setCaption(null);
    }

    /**
     * 注册发送祝福按钮监听
     * @param e EventObject
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The key registered here must match the one itemClick compares against.
        this.addItemClickListeners(new String[]{"bar_sendbless"});
    }

    /**
     * 添加过滤条件
     * @param evt SetFilterEvent
     */
    @Override
    public void setFilter(SetFilterEvent evt) {
        super.setFilter(evt);
        List<QFilter> qFilters = evt.getQFilters();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // Every handler re-reads this parameter rather than storing it, so all of them see the
        // value the form was opened with.
        String careTypeStr = formShowParameter.getCustomParam("HROBS_CARE_TYPE");
        if (StringUtils.isEmpty(careTypeStr)) {
            // An IN filter on an empty list matches no id, so a missing care type shows an empty
            // list instead of every person.
            qFilters.add(new QFilter("id", "in", new ArrayList(0)));
            return;
        }
        // A value that is not numeric adds no filter of this method's own, leaving only the base
        // filters.
        if (NumberUtils.isCreatable(careTypeStr)) {
            long careTypeId = Long.parseLong(careTypeStr);
            List<EarlyWarningResBo> personWarnInfos = new ArrayList(10);
            CareBlessBusiness careBlessBusiness = new CareBlessBusiness();
            EarlyWarningQueryBo bo = new EarlyWarningQueryBo();
            // Warnings are fetched for the logged-in user as receiver.
            bo.setReceiverId(RequestContext.get().getCurrUserId());
            HRBaseServiceHelper careTypeHelper = new HRBaseServiceHelper("hrobs_empcaretype");
            // The care type counts only when its status is C, it is enabled, it has a warning
            // scene and its id matches; otherwise personWarnInfos stays empty.
            QFilter[] careTypeFilter = new QFilter[]{(new QFilter("status", "=", "C")).and("enable", "=", "1").and("warnscene.id", "!=", 0L).and("id", "=", careTypeId)};
            String selectProps = String.join(",", "id", "name", "number", "warnscene.id");
            DynamicObject careTypeDy = careTypeHelper.queryOriginalOne(selectProps, careTypeFilter);
            if (careTypeDy != null) {
                bo.setSceneId(careTypeDy.getLong("warnscene.id"));
                personWarnInfos.addAll(careBlessBusiness.queryWarnMsgDataTask(bo, careTypeId));
            }

            // Keyed by employee number; when two results share a number, the merge function keeps
            // the first one met.
            Map<String, EarlyWarningResBo> warnInfoMap = personWarnInfos.stream().collect(Collectors.toMap(EarlyWarningResBo::getPersonNumber, (warnInfo) -> {
                return warnInfo;
            }, (bo1, bo2) -> {
                return bo1;
            }));
            // Rewritten on every filter pass, so the data provider and beforePackageData always
            // read the warning set built by the latest filter.
            this.getView().getPageCache().putBigObject("cache_warn_msg_info", SerializationUtils.serializeToBase64(warnInfoMap));
            qFilters.add(CareBlessBusiness.personCommonFilters(careTypeId));
            // Limits rows to employees who have a warning result for this care type.
            qFilters.add(new QFilter("empnumber", "in", warnInfoMap.keySet()));
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Replaces the default provider so that paging follows the sorted month-day order instead
        // of the default query order.
        args.setListDataProvider(new ListDataProvider() {
            /**
             * 按日期的月日排序后分页取数
             */
            @Override
            public DynamicObjectCollection getData(final int start, final int limit) {
                FormShowParameter formShowParameter = CareBlessPersonListPlugin.this.getView().getFormShowParameter();
                String careTypeStr = formShowParameter.getCustomParam("HROBS_CARE_TYPE");
                if (!StringUtils.isEmpty(careTypeStr) && NumberUtils.isCreatable(careTypeStr)) {
                    long careTypeId = Long.parseLong(careTypeStr);
                    // Falls back to normal paging when setFilter cached nothing or an empty map.
                    String warnMsgInfo = CareBlessPersonListPlugin.this.getView().getPageCache().getBigObject("cache_warn_msg_info");
                    if (StringUtils.isEmpty(warnMsgInfo)) {
                        return super.getData(start, limit);
                    } else {
                        Map<String, EarlyWarningResBo> warnInfoMap = (Map)SerializationUtils.deSerializeFromBase64(warnMsgInfo);
                        if (HRMapUtils.isEmpty(warnInfoMap)) {
                            return super.getData(start, limit);
                        } else {
                            QFilter commonFilter = CareBlessBusiness.personCommonFilters(careTypeId);
                            QFilter empFilter = new QFilter("empnumber", "in", warnInfoMap.keySet());
                            // The birthday care type sorts by birthday; every other type sorts by
                            // the employment start date.
                            String dateField = CareEarlyWarnRelEnum.BIRTHDAY.careTypeId == careTypeId ? "birthday" : "hrpi_empentrel.startdate";
                            QueryEntityType queryEntityType = (QueryEntityType) EntityMetadataCache.getDataEntityType("hrobs_carepersonquery");
                            List<Long> sortedIds = new ArrayList(warnInfoMap.size());
                            // All matching ids are loaded here, not just one page, so that sorting
                            // covers the whole result before it is cut into pages. The list's own
                            // filters, the user's search and filter conditions among them, apply too.
                            List<QFilter> listFilters = new ArrayList(this.getQFilters());
                            listFilters.add(commonFilter);
                            listFilters.add(empFilter);
                            DataSet ds = HRQueryEntityHelper.getInstance().getQueryDataSet(queryEntityType, "id," + dateField, listFilters.toArray(new QFilter[0]), null);
                            // The error holders mirror try-with-resources: a failure while closing
                            // is attached as suppressed to the first error rather than hiding it.
                            Throwable dsError = null;

                            try {
                                if (ds == null || ds.isEmpty()) {
                                    return super.getData(start, limit);
                                }

                                // The sort key is month*100+day, so the year is ignored: 3
                                // November gives 1103 and sorts before 2 December (1202), whatever
                                // the birth years.
                                DataSet sortedDs = ds.select(new String[]{"id", "cast(month(" + dateField + ") as integer)*100+cast(day(" + dateField + ") as integer) as sort_mmdd"}).orderBy(new String[]{"sort_mmdd asc"});
                                Throwable sortedDsError = null;

                                try {
                                    while(sortedDs.hasNext()) {
                                        sortedIds.add(sortedDs.next().getLong("id"));
                                    }
                                } catch (Throwable sortError) {
                                    sortedDsError = sortError;
                                    throw sortError;
                                } finally {
                                    if (sortedDs != null) {
                                        if (sortedDsError != null) {
                                            try {
                                                sortedDs.close();
                                            } catch (Throwable closeError) {
                                                sortedDsError.addSuppressed(closeError);
                                            }
                                        } else {
                                            sortedDs.close();
                                        }
                                    }

                                }
                            } catch (Throwable queryError) {
                                dsError = queryError;
                                throw queryError;
                            } finally {
                                if (ds != null) {
                                    if (dsError != null) {
                                        try {
                                            ds.close();
                                        } catch (Throwable closeError) {
                                            dsError.addSuppressed(closeError);
                                        }
                                    } else {
                                        ds.close();
                                    }
                                }

                            }

                            // No sortable ids means nothing to reorder, so default paging handles
                            // it.
                            if (sortedIds.isEmpty()) {
                                return super.getData(start, limit);
                            }

                            int totalCount = sortedIds.size();
                            // The end of the page is clamped to the total: with start 20, limit 20
                            // and 35 ids, end is 35; a limit of zero or less takes every id from
                            // start onward.
                            int end = limit > 0 ? Math.min(start + limit, totalCount) : totalCount;
                            // A start past the end leaves this page to the default provider.
                            if (start >= totalCount) {
                                return super.getData(start, limit);
                            }

                            List<Long> pageIds = sortedIds.subList(start, end);
                            List<QFilter> qFilters = this.getQFilters();
                            // The provider's filter list is replaced with the page ids; the
                            // earlier filters were already applied when sortedIds was built, and
                            // super.getData(0, n) then loads exactly this page.
                            qFilters.clear();
                            qFilters.add(new QFilter("id", "in", pageIds));
                            DynamicObjectCollection result = super.getData(0, pageIds.size());
                            // The base query returns rows in its own order, so rows are indexed by
                            // id to be put back into sorted order.
                            Map<Long, DynamicObject> resultMap = new HashMap(result.size());
                            Iterator resultIterator = result.iterator();

                            while(resultIterator.hasNext()) {
                                DynamicObject row = (DynamicObject)resultIterator.next();
                                resultMap.put(row.getLong("id"), row);
                            }

                            // 按排序后的id顺序重组当前页数据
                            DynamicObjectCollection sortedResult = new DynamicObjectCollection(result.getDynamicObjectType(), pageIds.size());
                            Iterator pageIdIterator = pageIds.iterator();

                            while(pageIdIterator.hasNext()) {
                                Long id = (Long)pageIdIterator.next();
                                DynamicObject row = resultMap.get(id);
                                // An id with no row in the result is skipped, so the page can be
                                // shorter than pageIds.
                                if (row != null) {
                                    sortedResult.add(row);
                                }
                            }

                            // The query result is updated as well, so the list shows the reordered
                            // collection and not the one super.getData stored.
                            this.getQueryResult().setCollection(sortedResult);
                            return sortedResult;
                        }
                    }
                } else {
                    return super.getData(start, limit);
                }
            }
        });
    }


    @Override
    public void beforePackageData(BeforePackageDataEvent e) {
        super.beforePackageData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String careTypeStr = formShowParameter.getCustomParam("HROBS_CARE_TYPE");
        DynamicObjectCollection dataList = e.getPageData();
        // A value that is not numeric becomes 0, which picks the entry-date branch below unless
        // the birthday care type id is itself 0.
        long careTypeId = NumberUtils.isCreatable(careTypeStr) ? Long.parseLong(careTypeStr) : 0L;
        LOG.info("beforePackageData:{}", System.nanoTime());
        String warnMsgInfo = this.getView().getPageCache().getBigObject("cache_warn_msg_info");
        LOG.info("beforePackageData,aftergetcache:{}", System.nanoTime());
        Map<String, EarlyWarningResBo> warnInfoMap = (Map)SerializationUtils.deSerializeFromBase64(warnMsgInfo);
        LOG.info("beforePackageData,deSerializeFromBase64:{}", System.nanoTime());
        // Holds the results for the rows on this page only, keyed by person id for itemClick.
        Map<Long, EarlyWarningResBo> warningDataResPageMap = new HashMap(dataList.size());
        EarlyWarningResBo warningDataRes = null;

        for(int index = 0; index < dataList.size(); ++index) {
            DynamicObject row = dataList.get(index);
            Date entryDate = row.getDate("hrpi_empentrel.startdate");
            Date birthday = row.getDate("birthday");
            // Rows without a warning result use the current time as the creation time and a
            // warning interval of 0 days.
            Date createTime = new Date();
            int warnIntervalDay = 0;
            String personNumber = row.getString("empnumber");
            if (HRMapUtils.isNotEmpty(warnInfoMap)) {
                warningDataRes = warnInfoMap.get(personNumber);
            }

            if (warningDataRes != null) {
                // Stores the list row id on the cached result so the send-bless form receives the
                // person id with the warning data.
                warningDataRes.setPersonId(row.getLong("id"));
                createTime = warningDataRes.getCreateTime();
                warnIntervalDay = warningDataRes.getWarnIntervalDay();
            }

            Date businessDate = CareEarlyWarnRelEnum.BIRTHDAY.careTypeId == careTypeId ? birthday : entryDate;
            // dealDescription returns a map that holds the description text and a LocalDate under
            // forecastSendDate, both derived from the business date, creation time, care type and
            // interval.
            Map<String, Object> descMap = this.careBlessBusiness.dealDescription(businessDate, createTime, careTypeId, warnIntervalDay);
            row.set("description", descMap.get("description"));
            LocalDate forecastSendDate = (LocalDate) descMap.get("forecastSendDate");
            if (warningDataRes != null) {
                warningDataRes.setForecastSendDate(forecastSendDate);
                warningDataResPageMap.put(row.getLong("id"), warningDataRes);
            }
        }
        LOG.info("beforePackageData,filterDate:{}", System.nanoTime());
        // Rewritten for each packaged page, so itemClick finds entries only for rows that were on
        // a page packaged since the last filter.
        this.getPageCache().putBigObject("cache_forecast_senddate", SerializationUtils.serializeToBase64(warningDataResPageMap));
    }

    /**
     * 发送祝福：校验选中人员并打开发送祝福界面
     * @param args ItemClickEvent
     */
    @Override
    public void itemClick(ItemClickEvent args) {
        super.itemClick(args);
        String itemKey = args.getItemKey();
        if ("bar_sendbless".equals(itemKey)) {
            ListSelectedRowCollection selectedRows = this.getSelectedRows();
            // At least one row must be selected before the form opens.
            if (selectedRows == null || selectedRows.isEmpty()) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "CareBlessPersonListPlugin_1", "hrmp-hrobs-formplugin", new Object[0]));
                return;
            }
            // At most 100 rows per send; a larger selection is rejected with a tip and nothing
            // opens.
            if (selectedRows.size() > 100) {
                this.getView().showTipNotification(ResManager.loadKDString("每次最多选择100人进行祝福。", "CareBlessPersonListPlugin_2", "hrmp-hrobs-formplugin", new Object[0]));
                return;
            }
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            String careTypeStr = formShowParameter.getCustomParam("HROBS_CARE_TYPE");
            // Reads the per-id map from beforePackageData; the lookups below use the selected
            // rows' primary keys as Long keys.
            String warnMsgInfo = this.getView().getPageCache().getBigObject("cache_forecast_senddate");
            Map<Long, EarlyWarningResBo> warnInfoMap = (Map)SerializationUtils.deSerializeFromBase64(warnMsgInfo);
            List<EarlyWarningResBo> warnPersonInfos = new ArrayList(selectedRows.size());
            if (NumberUtils.isCreatable(careTypeStr)) {
                List<Long> personIds = new ArrayList();
                Iterator rowIterator = selectedRows.iterator();

                while(rowIterator.hasNext()) {
                    ListSelectedRow row = (ListSelectedRow)rowIterator.next();
                    Long primaryKeyValue = (Long)row.getPrimaryKeyValue();
                    personIds.add(primaryKeyValue);
                    // Entries stay in the same order as personIds; a selected id absent from the
                    // map adds null at that position.
                    warnPersonInfos.add(warnInfoMap.get(primaryKeyValue));
                }

                FormShowParameter showParameter = ShowFormUtils.buildFormShowParameter(null, "hrobs_sendbless", ShowType.Modal, null);
                Map<String, Object> customParam = new HashMap(16);
                // The care type is passed as its original string, not the parsed long.
                customParam.put("careTypeId", careTypeStr);
                customParam.put("personIds", personIds);
                customParam.put("personInfos", warnPersonInfos);
                // All three values travel as one Base64-serialized map under HROBS_CUSTOM_PARAM.
                showParameter.setCustomParam("HROBS_CUSTOM_PARAM", SerializationUtils.serializeToBase64(customParam));
                // This action id must match the one checked in closedCallBack.
                showParameter.setCloseCallBack(new CloseCallBack(this, "closed_call_back"));
                this.getView().showForm(showParameter);
            }
        }

    }

    /**
     * 发送祝福界面关闭后刷新列表
     * @param closedCallBackEvent ClosedCallBackEvent
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if ("closed_call_back".equals(closedCallBackEvent.getActionId())) {
            // The list refreshes only when the form returns Boolean TRUE; null or any other value
            // leaves it as it is.
            if (Boolean.TRUE.equals(closedCallBackEvent.getReturnData())) {
                this.getView().invokeOperation("refresh");
            }
        }
    }
}
