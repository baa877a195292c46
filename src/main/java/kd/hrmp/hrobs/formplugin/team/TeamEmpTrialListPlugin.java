/*
 * Filters the pending-confirmation list of team members. setFilter appends fixed conditions. Rows
 * are limited to employees whose position record lies under the current user's main admin org, is
 * valid on today's date, and is in the required initialization, data, version and labour-relation
 * states.
 */
package kd.hrmp.hrobs.formplugin.team;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * @Description 团队成员待转正列表
 */
public class TeamEmpTrialListPlugin extends AbstractListPlugin {

    private static final Log LOG = LogFactory.getLog(TeamEmpTrialListPlugin.class);

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        // 自定义过滤条件
        setFilterEvent.getQFilters().addAll(customQFilters());
    }

    /**
     * 自定义过滤条件
     */
    private List<QFilter> customQFilters() {

        List<QFilter> list = new ArrayList<QFilter>();
        // 过滤条件
        // 当前登录人,主关系所在行政组织,作为过滤条件,主关系在该行政组织下的员工。
        long userId = RequestContext.get().getCurrUserId();
        // The org is resolved on every filter pass from the logged-in user, not from any list
        // selection.
        Long adminOrgId = UserServiceHelper.getUserMainOrgId(userId);
        list.add(new QFilter("hrpi_empposorgrel.adminorg", "=", adminOrgId));
        // 有效的任职经历
        list.add(new QFilter("hrpi_empposorgrel.enddate", ">=", HRDateTimeUtils.getNowDate())
                .and(new QFilter("hrpi_empposorgrel.startdate", "<=", HRDateTimeUtils.getNowDate())));
        // 初始化状态
        list.add(new QFilter("initstatus", "=", "2"));
        // 数据状态
        list.add(new QFilter("datastatus", "=", "1"));
        // 版本是当前版本
        list.add(new QFilter("iscurrentversion", "=", "1"));
        // 用工关系状态阶段
        list.add(new QFilter("hrpi_empentrel.laborrelstatus.labrelstatusprd", "=", 1010L));
        // 用工关系类型分类
        list.add(new QFilter("hrpi_empentrel.laborreltype.laborreltypecls", "in", Arrays.asList(1010L, 1020L)));
        // 用工关系状态分类
        list.add(new QFilter("hrpi_empentrel.laborrelstatus.labrelstatuscls", "=", 1010L));

        LOG.info(" ERManFileBaseListPlugin custQFilters {}", list);
        // Null entries are removed before the list is added to the event's filters.
        return list.stream().filter(Objects::nonNull).collect(Collectors.toList());
    }


}
