/*
 * Fills the mobile employee info card before data binding. It gets the current person's info,
 * writes the avatar, greeting and entry days into the model, and writes company, organisation and
 * position into labels. It also shows the corporate culture text when there is any. The time the
 * whole load takes is logged.
 */
package kd.hrmp.hrobs.formplugin.portal.mobile;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrobs.business.domain.employee.service.IEmpEntRelDomainService;
import kd.hrmp.hrobs.business.domain.service.corporateculture.ICorporateCultureService;
import kd.hrmp.hrobs.business.domain.service.portal.IEmpInfoService;
import kd.hrmp.hrobs.common.utils.ObjectUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 移动端-员工信息插件
 */
public final class MobEmpInfoPlugin extends AbstractMobFormPlugin {

    private final static Log LOG = LogFactory.getLog(MobEmpInfoPlugin.class);

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);

        // Start and end times bracket only initHeadCard, so the logged duration covers just the
        // card load.
        Long startTime = System.currentTimeMillis();

        // 员工信息卡片加载
        initHeadCard();

        Long endTime = System.currentTimeMillis();
        LOG.info("MobEmpInfoPlugin_initHeadCard total time : {}", endTime - startTime);
    }

    /**
     * 员工信息卡片初始化
     */
    private void initHeadCard() {

        IDataModel model = this.getModel();
        // 员工信息卡片
        Map<String, Object> personInfo = IEmpInfoService.getInstance().getPersonInfo();
        LOG.info("MobEmpInfoPlugin_personInfo:{}", personInfo);

        // With no person info, every field and label keeps its designed default, including entry
        // days and corporate culture.
        if (personInfo == null) {
            return;
        }

        model.setValue("headsculpture", personInfo.get("headsculpture"));
        Label lblCompany = this.getView().getControl("company");
        // Missing values are written as empty strings so that no label shows the text "null".
        String company = personInfo.get("company") == null ? "" : (String) personInfo.get("company");
        lblCompany.setText(company);

        Label lblAdminOrg = this.getView().getControl("adminorg");
        String adminOrg = personInfo.get("adminorg") == null ? "" : (String) personInfo.get("adminorg");
        lblAdminOrg.setText(adminOrg);

        String position = personInfo.get("position") == null ? "" : (String) personInfo.get("position");

        model.setValue("name", "Hi~" + personInfo.get("name"));
        Label lblPosition = this.getView().getControl("position");

        // Position is preferred; job is shown only when position is empty, and an empty string is
        // shown when neither is present.
        if (HRStringUtils.isNotEmpty(position)) {
            lblPosition.setText(position);
        } else {
            String job = personInfo.get("job") == null ? "" : (String) personInfo.get("job");
            lblPosition.setText(job);
        }

        // 入职天数
        Long employeeId = ObjectUtils.getLongValOfObject(personInfo.get("employee_id"));
        // Only entrydate is queried. If no relation is found, entrydays is left unset and the case
        // is logged.
        DynamicObject empEntRel = IEmpEntRelDomainService.getInstance().queryEmpEntRel(employeeId, "entrydate");

        if (empEntRel == null) {
            LOG.info("empEntRel is null, employeeId:{}", employeeId);
        } else {
            Date entryDate = empEntRel.getDate("entrydate");
            model.setValue("entrydays", getEntryDays(entryDate));
        }

        // 组织文化
        String corporateculture = ICorporateCultureService.getInstance().getCorporateCulture();
        // Blank culture text is skipped so the model keeps its existing value.
        if (StringUtils.isNotBlank(corporateculture)) {
            model.setValue("corporateculture", corporateculture);
        }
    }

    private static String getEntryDays(Date startdate) {
        long diffDay;
        if (startdate == null) {
            diffDay = 0L;
        } else {
            // The difference is treated as milliseconds, divided by 86,400,000 and truncated, then
            // 1 is added so the entry day itself counts. Example: an entry 36 hours ago gives 1 +
            // 1 = 2 days. A null date gives 0.
            diffDay = HRDateTimeUtils.dateDiff(startdate, new Date()) / 86400000L + 1; // 化为天
        }
        // The localized template's %s placeholder receives the day count.
        return String.format(ResManager.loadKDString("我们已携手同行%s天", "MobEmpInfoPlugin_0", "hrmp-hrobs-formplugin", new Object[0]), diffDay);
    }
}
