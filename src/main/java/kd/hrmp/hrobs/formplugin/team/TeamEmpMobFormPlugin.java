/*
 * Shows the mobile detail card of one team member. beforeBindData reads employeeId, assignmentId
 * and empposorgrelId from the form's custom params and stops early if HRPIService has no card
 * fields for the assignment. Otherwise it fills the model and labels, and hides every row that has
 * no data. Along the way it puts the department manager list, the work place and the phone number
 * into the page cache. click later reads those cached values back when the flexdepmanager, phone
 * or workplace row is tapped, and passes them to a modal mobile form. So the popups only carry
 * data after binding has run.
 */
package kd.hrmp.hrobs.formplugin.team;

import java.text.MessageFormat;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrobs.business.team.TeamEmpHelper;
import kd.hrmp.hrobs.business.workbench.hr.service.HRPIService;

import org.apache.commons.collections.MapUtils;

public final class TeamEmpMobFormPlugin extends AbstractMobBillPlugIn {

    private static final Log LOG = LogFactory.getLog(TeamEmpMobFormPlugin.class);

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only these three vectors forward taps to click(). A new tappable row needs a
        // registration here and a matching key branch in click.
        Vector depManager = this.getView().getControl("flexdepmanager");
        depManager.addClickListener(this);
        // 手机号
        Vector phone = this.getView().getControl("phone");
        phone.addClickListener(this);
        // 工作地点
        Vector workplace = this.getView().getControl("workplace");
        workplace.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        // Taps from anything other than a Vector are ignored, so the cast below always succeeds.
        if (!(source instanceof Vector)) {
            return;
        }

        String vectorKey = ((Vector) source).getKey();
        // Each branch fills this one parameter object. A key with no branch returns at the else,
        // so showForm never runs with an empty form id.
        FormShowParameter mobileFormShowParameter = new FormShowParameter();

        if ("flexdepmanager".equals(vectorKey)) {
            // 直接使用表单上任职经历的行政组织来校验权限
            String appId = this.getView().getFormShowParameter().getAppId();
            // The admin org comes from the empposorgrel row bound in setEmpPosOrgRel. The
            // permission is checked at tap time, not during binding.
            Long adminOrgId = this.getModel().getDataEntity().getLong("empposorgrel.adminorg.id");
            if (!TeamEmpHelper.checkAdminOrgViewPermission(appId, adminOrgId)) {
                this.getView()
                    .showErrorNotification(
                        ResManager.loadKDString("您没有权限查看该部门负责人信息。", "TeamEmpDetailFormPlugin_6",
                            "hrmp-hrobs-formplugin", new Object[0]));
                return;
            }
            mobileFormShowParameter.setFormId("hrobs_leaderemp_m");
            StyleCss styleCss = new StyleCss();
            mobileFormShowParameter.getOpenStyle().setInlineStyleCss(styleCss);
            mobileFormShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            // Forwards the cache value written by TeamEmpHelper.queryAndCacheDepManagerList in
            // beforeBindData, unchanged.
            mobileFormShowParameter.setCustomParam("depManagerList", this.getView().getPageCache().get("depManagerList"));
        } else if ("workplace".equals(vectorKey)) {
            // 工作地点
            mobileFormShowParameter.setFormId("hrobs_confirm_m");
            mobileFormShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            // The workplace value was cached by setEmpPosOrgRel. It is cached even when empty,
            // although that row is then hidden.
            mobileFormShowParameter.setCustomParam("workplace", this.getView().getPageCache().get("workplace"));
            mobileFormShowParameter.setCustomParam("teamConfirmType", "workplace");
        } else if ("phone".equals(vectorKey)) {
            // 手机号
            mobileFormShowParameter.setFormId("hrobs_confirm_m");
            mobileFormShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            // Phone and workplace open the same hrobs_confirm_m form. teamConfirmType tells it
            // which of the two custom params to read.
            mobileFormShowParameter.setCustomParam("phoneNo", this.getPageCache().get("phoneNo"));
            mobileFormShowParameter.setCustomParam("teamConfirmType", "phoneNo");
        } else {
            return;
        }

        this.getView().showForm(mobileFormShowParameter);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);

        // MapUtils.getLong returns null when the key is absent or the value cannot be turned into
        // a number.
        Long employeeId = MapUtils.getLong(this.getView().getFormShowParameter().getCustomParams(), "employeeId");
        Long assignmentId = MapUtils.getLong(this.getView().getFormShowParameter().getCustomParams(), "assignmentId");
        Long empposorgrelId =
            MapUtils.getLong(this.getView().getFormShowParameter().getCustomParams(), "empposorgrelId");

        // 查询调用hrpi接口查询卡片字段集合
        Map<Long, Map<String, Object>> cardFieldsMap = HRPIService.queryCardFields(assignmentId);
        // When there are no card fields for this assignment, binding ends before any model value
        // is set, and every row stays in its default state.
        if (cardFieldsMap.get(assignmentId) == null) {
            LOG.info("EmpInfoService,cardFieldsMap is null");
            return;
        }

        // employee must be set before setEmployee, which reads the employee DynamicObject back
        // from the model instead of querying it.
        this.getView().getModel().setValue("employee", employeeId);
        this.getView().getModel().setValue("assignment", assignmentId);

        this.setEmpPosOrgRel(empposorgrelId);
        this.setEmployee();

        List<Map<String, Object>> depManagerList =
            TeamEmpHelper.queryAndCacheDepManagerList(empposorgrelId, this.getView().getPageCache());
        // Hiding the manager row when the list is empty means the flexdepmanager tap never opens a
        // popup with nothing to show.
        if (depManagerList.isEmpty()) {
            this.getView().setVisible(false, new String[] {"flexdepmanager"});
        }

        this.setPhone(employeeId);
        this.setPerSerLen(assignmentId);
        this.setEmpEntRel(employeeId);
    }

    private void setEmployee() {
        DynamicObject employee = (DynamicObject) this.getView().getModel().getValue("employee");
        if (employee == null) {
            LOG.info("setEmployee: employee is null");
            return;
        }
        this.getModel().setValue("headsculpture", employee.getString("headsculpture"));

        // An age of 0 is treated as unknown and hides the row. For example, age 35 is formatted
        // with the "{0}岁" resource to "35岁".
        int age = employee.getInt("age");
        if (age > 0) {
            this.getModel().setValue("age", MessageFormat.format(ResManager
                .loadKDString("{0}岁", "TeamEmpDetailFormPlugin_1", "hrmp-hrobs-formplugin", new Object[0]), age));
        } else {
            this.getView().setVisible(false, new String[] {"age"});
        }

        // 回写姓名和工号标签
        Label namelabelap = this.getControl("namelabelap");
        namelabelap.setText(employee.getString("name"));

        Label empnumberlabelap = this.getControl("empnumberlabelap");
        empnumberlabelap.setText(employee.getString("empnumber"));

        this.getView().updateView("namelabelap");
        this.getView().updateView("empnumberlabelap");

    }

    private void setEmpEntRel(long employeeId) {
        // The select field list is built from the empentrel property of this form's own data
        // entity, so the loaded object matches what the model expects.
        DynamicObject empEntDy = TeamEmpHelper.queryEmpEntRel(employeeId, this.getSelectProperties("empentrel"));
        if (empEntDy != null) {
            this.getView().getModel().setValue("empentrel", empEntDy);
            // 用工关系状态 laborrelstatus
            String laborrelstatus = empEntDy.getString("laborrelstatus.name");
            // The status row shows only a non-empty name. A missing relation or a blank name both
            // hide it.
            if (HRStringUtils.isNotEmpty(laborrelstatus)) {
                this.getModel().setValue("laborrelstatus", laborrelstatus);
            } else {
                this.getView().setVisible(false, new String[] {"laborrelstatus"});
            }
        } else {
            this.getView().setVisible(false, new String[] {"laborrelstatus"});
        }
    }

    private void setPerSerLen(long assignmentId) {
        DynamicObject perserlenDy = TeamEmpHelper.queryPerSerLen(assignmentId, this.getSelectProperties("perserlen"));
        if (perserlenDy != null) {
            this.getView().getModel().setValue("perserlen", perserlenDy);

            // labels[0] feeds comserviceyear and labels[1] feeds socialworkage. Each null hides
            // only its own row, while a missing record hides both.
            String[] labels = TeamEmpHelper.formatServiceYearLabels(perserlenDy);
            if (labels[0] != null) {
                this.getModel().setValue("comserviceyear", labels[0]);
            } else {
                this.getView().setVisible(false, new String[] {"comserviceyear"});
            }

            if (labels[1] != null) {
                this.getModel().setValue("socialworkage", labels[1]);
            } else {
                this.getView().setVisible(false, new String[] {"socialworkage"});
            }

        } else {
            this.getView().setVisible(false, new String[] {"comserviceyear", "socialworkage"});
        }
    }

    private void setPhone(Long employeeId) {
        // 手机号
        DynamicObject perContactDy = TeamEmpHelper.queryPerContact(employeeId, getSelectProperties("percontact"));
        if (perContactDy != null) {
            String phone = perContactDy.getString("phone");
            // The number is cached even when empty. Row visibility follows emptiness, so an empty
            // number is never tapped.
            this.getPageCache().put("phoneNo", phone);
            this.getView().setVisible(HRStringUtils.isNotEmpty(phone), new String[] {"phone"});
        } else {
            this.getView().setVisible(false, new String[] {"phone"});
        }
    }

    private void setEmpPosOrgRel(long empposorgrelId) {
        HRBaseServiceHelper empPosServiceHelper = new HRBaseServiceHelper("hrpi_empposorgrel");
        // Matches the given id only as the latest sequence record that is not deleted. If several
        // rows match, the first is used.
        QFilter empPosOrgFilter = new QFilter("id", "=", empposorgrelId);
        empPosOrgFilter.and(new QFilter("isseqlatestrecord", "=", true));
        empPosOrgFilter.and(new QFilter("isdeleted", "=", '0'));
        DynamicObject[] empPosQueryArr = empPosServiceHelper.load(getSelectProperties("empposorgrel"), new QFilter[] {empPosOrgFilter});

        // Without a matching record, all position-related rows are hidden, including
        // flexdepmanager, even if a manager list was cached.
        if (empPosQueryArr == null || empPosQueryArr.length == 0) {
            this.getView().setVisible(false,
                new String[] {"flexcompany", "flexadminorg", "flexposition", "flexdepmanager", "flexworkplace"});
            return;
        }

        DynamicObject empPosOrgRelDy = empPosQueryArr[0];
        this.getView().getModel().setValue("empposorgrel", empPosOrgRelDy);

        String positionName = empPosOrgRelDy.getString("position.name");
        String jobName = empPosOrgRelDy.getString("job.name");
        // The position name is preferred and the job name is the fallback. For example, an empty
        // position with job "工程师" shows "工程师".
        String labposition = HRStringUtils.isNotEmpty(positionName) ? positionName : jobName;
        this.getModel().setValue("labposition", labposition);

        this.getView().setVisible(HRStringUtils.isNotEmpty(labposition),
            new String[] {"flexposition", "positionicon", "labposition"});

        String workPlaceName = empPosOrgRelDy.getString("workplace.name");
        // Only the workplace vector is hidden here, while flexworkplace stays as it is. The empty
        // name is still cached for click.
        if (StringUtils.isEmpty(workPlaceName)) {
            this.getView().setVisible(false, new String[] {"workplace"});
        }
        this.getPageCache().put("workplace", workPlaceName);
        this.getView().setVisible(HRStringUtils.isNotEmpty(empPosOrgRelDy.getString("company.name")),
            new String[] {"flexcompany"});


        // 设置公司名
        if (empPosOrgRelDy.getString("company.name") != null) {
            Label companylabelap = this.getControl("companylabelap");
            companylabelap.setText(empPosOrgRelDy.getString("company.name"));
            this.getView().updateView("companylabelap");
        }

        // 设置职位名
        if (labposition != null) {
            Label labpositionlabelap = this.getControl("labpositionlabelap");
            labpositionlabelap.setText(labposition);
            this.getView().updateView("labpositionlabelap");
        }

    }


    /**
     * Every loader passes its field list through here so that queries select exactly the
     * properties the form's entity declares.
     */
    private String getSelectProperties(String propertyName) {
        return TeamEmpHelper.getSelectProperties(this.getModel().getDataEntity(), propertyName);
    }

}
