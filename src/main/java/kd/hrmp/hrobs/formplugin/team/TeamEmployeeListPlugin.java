/*
 * Lists team employees, limiting the query to live, current, hired rows and replacing the default
 * row-link action with opening an employee detail form. setFilter adds its conditions after the
 * base class has built its own, so they combine with the user's filters. Clicking a row link looks
 * up that row by primary key through TeamEmpHelper. It then builds the detail form's show
 * parameter from that data, the caller's parent page and an app id, and shows the form.
 */
package kd.hrmp.hrobs.formplugin.team;

import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.query.QueryListPlugin;
import kd.hrmp.hrobs.business.team.TeamEmpHelper;

public final class TeamEmployeeListPlugin extends QueryListPlugin {

    private static final Log LOG = LogFactory.getLog(TeamEmployeeListPlugin.class);


    @Override
    public void initialize() {
        super.initialize();
    }

    /**
     * 过滤面板初始化
     *
     * @param args
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
    }

    /**
     * 字段过滤参照过滤事件
     *
     * @param event
     */
    @Override
    public void filterColumnSetFilter(SetFilterEvent event) {
        super.filterColumnSetFilter(event);
    }

    /**
     * 快速过滤条件
     *
     * @param setFilterEvent
     */
    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        List<QFilter> qFilters = setFilterEvent.getQFilters();
        // Each condition goes into the same list the base class filled, so all of them apply
        // together; the finished list is then logged.
        qFilters.add(new QFilter("isdeleted", QCP.equals, '0'));
        qFilters.add(new QFilter("iscurrentdata", QCP.equals, "1"));
        qFilters.add(new QFilter("hrpi_empentrel.ishired", QCP.equals, "1"));
        LOG.info("TeamEmpCardListPlugin#setFilter {}", qFilters);
    }

    /**
     * 查看
     *
     * @param args
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        Object primaryKeyValue = ((BillListHyperLinkClickEvent) args.getHyperLinkClickEvent()).getCurrentRow().getPrimaryKeyValue();
        doOpEmpDetail(primaryKeyValue);
        // Cancelling stops the framework's default link handling, so only the detail form opens.
        args.setCancel(true);
    }

    private void doOpEmpDetail(Object primaryKeyValue) {
        //获取列表数据
        Map<String, Object> customParamMap = TeamEmpHelper.queryTeamEmpInfo("id", primaryKeyValue, "id,hrpi_employee.id,hrpi_employee.name,assignment.id");
        // An empty map means no row matched the id, so the user gets an error and nothing opens.
        if (customParamMap.isEmpty()) {
            getView().showErrorNotification("data not found.");
            return;
        }
        String appId = TeamEmpHelper.getCheckRightIDAppID(getView().getFormShowParameter());
        FormShowParameter showParameter = TeamEmpHelper.opEmpDetail(customParamMap, getView().getFormShowParameter().getParentPageId(), appId);
        getView().showForm(showParameter);
    }
}
