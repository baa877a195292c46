/*
 * Drives a form that shows employees placed on a grid map of review results for a chosen activity.
 * On creation it lists the activities that have a default map for the admin orgs in the form's
 * "adminorg" parameter. It then picks the latest default-map result, copies its map key and grid
 * layout JSON into the model, and renders the custom control. Changing the activity repeats the
 * lookup. setCustomControlApData reads the activity, map key and layout back from the model, so
 * those fields must be set before it runs; with no activity or no result, the control is hidden
 * and the default panel shown.
 */
package kd.hrmp.hrobs.formplugin.myteam;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hrmp.hrobs.business.domain.reviewresult.service.IReviewResultService;

/**
 * <p>
 *     评估结果地图表单插件
 * </p>
 */
public final class ReviewResultPlugin extends HRDynamicFormBasePlugin {
    private static final Log LOGGER = LogFactory.getLog(ReviewResultPlugin.class);

    /**
     * Keys of fields and controls on the form. Despite its name, the activity name field stores
     * the activity id as the combo value. The map key and grid map tag fields carry state from the
     * lookup to the rendering step.
     */
    String FIELD_MAPKEY = "mapkey";
    String CUSTOM_CONTROL_AP = "customcontrolap";

    String FLEX_PANEL_AP_DEFAULT = "flexpanelap_default";

    String FIELD_ACTIVITYNAME = "activityname";

    String FIELD_GRIDMAP_TAG = "gridmap_tag";

    String FIELD_ACTIVITYID = "activityid";

    String FIELD_POSITIONNUMBER = "positionnumber";

    /**
     * Builds the activity list straight from the review result table with SQL, then seeds the
     * model from the newest default-map result so the map shows without user input.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IFormView formView = this.getView();
        String sql = "select distinct factivityid,factivityname from t_hrti_reviewresult where fisdefaultmap = '1'";
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append(sql);
        // When the list is empty, no org condition is added, so the distinct activities of every
        // org with a default map are listed.
        List<Long> adminOrgIds = getAdminOrgIds();
        if(!CollectionUtils.isEmpty(adminOrgIds)) {
            sqlBuilder.append(" and ");
            sqlBuilder.appendIn("fadminorgid",adminOrgIds.toArray());
        }
        DBQueryWrapper dbQueryWrapper = new DBQueryWrapper();
        List<ComboItem> comboItems;
        // The DataSet must be closed; the try-with-resources does that once the rows are copied
        // into combo items.
        try (DataSet dataSet = dbQueryWrapper.queryDataSet(this.getClass().getSimpleName(), "hr",sqlBuilder)) {
            comboItems = new ArrayList<>(10);
            while (dataSet.hasNext()){
                Row row = dataSet.next();
                // Each item shows the activity name and carries the activity id as its value,
                // which is what the model stores and what propertyChanged parses as a long.
                comboItems.add(new ComboItem(new LocaleString(row.getString("factivityname")),row.getString("factivityid")));
            }
        }

        // With no activity at all, the selector and map are hidden and only the default panel
        // remains.
        if(comboItems.size() == 0){
            formView.setVisible(Boolean.FALSE, new String[]{FIELD_ACTIVITYNAME,CUSTOM_CONTROL_AP});
            formView.setVisible(Boolean.TRUE,new String[]{FLEX_PANEL_AP_DEFAULT});
        } else {
            formView.setVisible(Boolean.TRUE, new String[]{FIELD_ACTIVITYNAME,CUSTOM_CONTROL_AP});
            formView.setVisible(Boolean.FALSE,new String[]{FLEX_PANEL_AP_DEFAULT});
            // 设置活动下拉数据
            ComboEdit comboEdit = formView.getControl(FIELD_ACTIVITYNAME);
            comboEdit.setComboItems(comboItems);
            // 查询默认地图最新的评估结果
            DynamicObject reviewResult = queryDefaultMapLatestReviewResult(adminOrgIds,null);
            if(reviewResult != null){
                IDataModel dataModel = this.getModel();
                // These fields are set before setCustomControlApData because that method reads
                // activity, map key and grid tag back from the data entity.
                dataModel.setValue(FIELD_ACTIVITYNAME, reviewResult.getString(FIELD_ACTIVITYID));
                dataModel.setValue(FIELD_MAPKEY, reviewResult.getString(FIELD_MAPKEY));
                dataModel.setValue(FIELD_GRIDMAP_TAG, reviewResult.getString(FIELD_GRIDMAP_TAG));
                setCustomControlApData();
            } else {
                formView.setVisible(Boolean.FALSE, new String[]{CUSTOM_CONTROL_AP});
                formView.setVisible(Boolean.TRUE,new String[]{FLEX_PANEL_AP_DEFAULT});
            }

        }
    }

    /**
     * Thin pass-through to DB.queryDataSet on the named route; the caller owns the returned
     * DataSet and must close it.
     */
    public class DBQueryWrapper {
        public DataSet queryDataSet(String className, String route, String sql) {
            return DB.queryDataSet(className, DBRoute.of(route), sql);
        }

        public DataSet queryDataSet(String className, String route, SqlBuilder sqlBuilder) {
            return DB.queryDataSet(className, DBRoute.of(route), sqlBuilder);
        }
    }

    /**
     * 切换活动时重新加载地图数据
     * @param evt event
     */
    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String propertyName = evt.getProperty().getName();
        // Only the activity field triggers a reload; other property changes go to the base class
        // only.
        if (HRStringUtils.equals(propertyName, FIELD_ACTIVITYNAME)) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            String activityIdStr = dataEntity.getString(FIELD_ACTIVITYNAME);
            IFormView formView = this.getView();
            IDataModel dataModel = this.getModel();
            // A cleared selection hides the map and blanks the map key and grid tag, so a stale
            // layout is not left in the model.
            if(HRStringUtils.isEmpty(activityIdStr)){
                formView.setVisible(Boolean.FALSE, new String[]{CUSTOM_CONTROL_AP});
                formView.setVisible(Boolean.TRUE,new String[]{FLEX_PANEL_AP_DEFAULT});
                dataModel.setValue(FIELD_MAPKEY, null);
                dataModel.setValue(FIELD_GRIDMAP_TAG, null);
                return;
            } else{
                formView.setVisible(Boolean.TRUE, new String[]{CUSTOM_CONTROL_AP});
                formView.setVisible(Boolean.FALSE,new String[]{FLEX_PANEL_AP_DEFAULT});
            }
            List<Long> adminOrgIds = getAdminOrgIds();
            // The stored value is the activity id string from the combo item, so parseLong expects
            // digits; a non-numeric value throws here.
            DynamicObject reviewResult = queryDefaultMapLatestReviewResult(adminOrgIds,Long.parseLong(activityIdStr));
            if(reviewResult != null){
                dataModel.setValue(FIELD_MAPKEY, reviewResult.getString(FIELD_MAPKEY));
                dataModel.setValue(FIELD_GRIDMAP_TAG, reviewResult.getString(FIELD_GRIDMAP_TAG));
                this.setCustomControlApData();
            } else{
                formView.setVisible(Boolean.FALSE, new String[]{CUSTOM_CONTROL_AP});
                formView.setVisible(Boolean.TRUE,new String[]{FLEX_PANEL_AP_DEFAULT});
                dataModel.setValue(FIELD_MAPKEY, null);
                dataModel.setValue(FIELD_GRIDMAP_TAG, null);
            }

        }
    }

    /**
     * Wraps the service call so any failure is logged and reported as null, which callers treat as
     * "no result".
     */
    public DynamicObject queryDefaultMapLatestReviewResult(List<Long> adminOrgIds,Long activityId){
        DynamicObject reviewResult = null;
        try {
            reviewResult = IReviewResultService.getInstance().queryDefaultMapLatestReviewResult(adminOrgIds,activityId);
        }catch (Exception e) {
            LOGGER.error("queryDefaultMapLatestReviewResult error", e);
        }
        return reviewResult;
    }

    /**
     * Returns an empty array instead of failing, so the map still renders its axes and grid with
     * no people when the query throws.
     */
    public DynamicObject[] queryReviewResults(List<Long> adminOrgIds,Long activityId,String mapKey){
        DynamicObject[] reviewResults = new DynamicObject[0];
        try {
            reviewResults = IReviewResultService.getInstance().queryReviewResults(adminOrgIds,activityId,mapKey);
        }catch (Exception e) {
            LOGGER.error("queryReviewResults error", e);
        }
        return reviewResults;
    }

    /**
     * 组装自定义控件渲染数据（xAxisInfo、yAxisInfo、gridData、gridPersonInfo）
     */
    private void setCustomControlApData(){
        // Any exception during assembly, such as a missing gridBlocks list, a null employee or a
        // null position number in groupingBy, is logged, and the control keeps whatever data it
        // had.
        try {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            String activityIdStr = dataEntity.getString(FIELD_ACTIVITYNAME);
            Long activityId = Long.parseLong(activityIdStr);
            String mapKey = dataEntity.getString(FIELD_MAPKEY);
            Map<String, Object> reviewResultMapInfo = new HashMap<>(16);
            // 查询地图结果
            List<Long> adminOrgIds = getAdminOrgIds();
            DynamicObject[] reviewResults = queryReviewResults(adminOrgIds,activityId,mapKey);
            String gridMapTag = dataEntity.getString(FIELD_GRIDMAP_TAG);
            // Results are already queried by this point, yet with no layout JSON nothing is sent
            // to the control.
            if(HRStringUtils.isEmpty(gridMapTag)){
                LOGGER.error("gridMapTag is empty");
                return;
            }
            // The tag is parsed as a generic map; xAxisInfo and yAxisInfo pass on unchanged, while
            // gridData is both passed on and walked for its gridBlocks.
            Map<String, Object> gridMap = JSONObject.parseObject(gridMapTag, Map.class);
            // xAxisInfo
            reviewResultMapInfo.put("xAxisInfo",gridMap.get("xAxisInfo"));
            // yAxisInfo
            reviewResultMapInfo.put("yAxisInfo",gridMap.get("yAxisInfo"));
            // gridData
            Map<String, Object> gridData =(Map<String, Object>) gridMap.get("gridData");
            reviewResultMapInfo.put("gridData",gridData);
            // gridPersonInfo
            List<Map<String, Object>> gridPersonInfos = new ArrayList<>(10);
            // With no results, gridPersonInfo stays an empty list rather than holding one empty
            // entry per block.
            if(reviewResults.length > 0){
                // 根据九宫格进行分组
                Map<String, List<DynamicObject>> gridReviewResultsMap = Arrays.stream(reviewResults)
                        .collect(Collectors.groupingBy(reviewResult -> reviewResult.getString(FIELD_POSITIONNUMBER)));
                if(gridData != null){
                    List<Map<String, Object>> gridBlocks = (List<Map<String,Object>>)gridData.get("gridBlocks");
                    gridBlocks.forEach(gridBlock -> {
                        Map<String, Object> gridPersonInfo = new HashMap<>(16);
                        // gridNumber
                        String gridNumber = gridBlock.get("customNumber")+"";
                        gridPersonInfo.put("gridNumber",gridNumber);
                        // gridName
                        Map<String, Object> nameMap = (Map<String, Object>)gridBlock.get("name");
                        // Blocks without a name map get no gridName entry.
                        if(nameMap != null){
                            gridPersonInfo.put("gridName",nameMap.get("text"));
                        }
                        List<DynamicObject> gridReviewResults = gridReviewResultsMap.get(gridNumber);
                        List<Map<String,Object>> personInfos = new ArrayList<>(10);
                        if(!CollectionUtils.isEmpty(gridReviewResults)){
                            gridReviewResults.forEach(reviewResult -> {
                                DynamicObject employee = reviewResult.getDynamicObject("employee");
                                Map<String,Object> personInfo = new HashMap<>(16);
                                // personInfo
                                personInfo.put("personId",employee.getString("id"));
                                personInfo.put("personName",employee.getString("name"));
                                personInfo.put("personNumber",employee.getString("empnumber"));
                                // The stored head sculpture value is turned into a full image URL
                                // for the front end.
                                personInfo.put("headSculpture", HRImageUrlUtil.getImageFullUrl(employee.getString("headsculpture")));
                                personInfos.add(personInfo);
                            });
                        }
                        gridPersonInfo.put("personInfo",personInfos);
                        gridPersonInfos.add(gridPersonInfo);
                    });
                }
            }
            reviewResultMapInfo.put("gridPersonInfo",gridPersonInfos);
            // 获取自定义控件实例
            CustomControl customControl = this.getView().getControl(CUSTOM_CONTROL_AP);
            // 获取初始化参数
            Map<String,Object> mapData = getCustomControlApInitParams();
            mapData.put("data",reviewResultMapInfo);
            customControl.setData(mapData);
        }catch (Exception e){
            LOGGER.error("setCustomControlApData error", e);
        }
    }

    /**
     * 获取行政组织参数
     * @return 行政组织最新版本id集合
     */
    private List<Long> getAdminOrgIds() {
        // The "adminorg" custom parameter is cast to a list of longs without checks; when it is
        // absent, queryLastVersionAdminOrg returns an empty list.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        List<Long> list = formShowParameter.getCustomParam("adminorg");
        return queryLastVersionAdminOrg(list);
    }

    /**
     * 查询行政组织最新版本的id
     * @param adminOrgIds 前端传过来的id集合
     * @return 行政组织id集合
     **/
    public List<Long> queryLastVersionAdminOrg(List<Long> adminOrgIds) {
        if (HRCollUtil.isEmpty(adminOrgIds)) {
            return new ArrayList<>();
        }
        // Selects org rows by boid with datastatus '1', enable '1' and iscurrentversion '0',
        // asking the haos query service for the id and boid fields. The row ids are returned, not
        // the boids.
        QFilter qFilter = new QFilter("datastatus", "=", "1");
        qFilter.and(new QFilter("enable", "=", "1"));
        qFilter.and(new QFilter("iscurrentversion", "=", "0"));
        qFilter.and(new QFilter("boid", "in", adminOrgIds));
        DynamicObject[] adminObjs = (DynamicObject[]) DispatchServiceHelper.invokeBizService("hrmp", "haos",
                "IHAOSBatchAdminOrgInfoQueryService", "queryOrgDetailDys", new Object[]{"id,boid", qFilter, "id"});

        // An empty result yields an empty list, which afterCreateNewData then treats as no org
        // filter.
        if (HRArrayUtils.isEmpty(adminObjs)) {
            return new ArrayList<>();
        }
        return Arrays.stream(adminObjs)
                .map(item -> item.getLong("id"))
                .collect(Collectors.toList());
    }

    /**
     * 获取自定义控件初始化参数
     * @return 自定义控件初始化参数
     */
    public Map<String,Object> getCustomControlApInitParams(){
        // Creates a new map on every call; times takes the current clock, so successive payloads
        // differ in that entry.
        Map<String,Object> data = new HashMap<>(16);
        data.put("code",200);
        data.put("success",true);
        data.put("eventName","loadData");
        data.put("eventStatus","init");
        data.put("times",System.currentTimeMillis());
        data.put("pageStatus","view");
        return data;
    }
}
