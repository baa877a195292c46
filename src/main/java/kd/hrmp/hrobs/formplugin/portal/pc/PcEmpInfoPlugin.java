/*
 * Fills the employee header card when a new data model is created. It loads the current person's
 * info once, then sets the avatar, greeting, company, admin org, job and position. Each optional
 * field starts hidden and is shown only when its value is present. It also adds the days since
 * entry, from the employment relation record, and the corporate culture text, hiding that panel
 * when there is none. The total time and the person-info lookup time are logged, with contact
 * fields and avatar filtered from the logged map.
 */
package kd.hrmp.hrobs.formplugin.portal.pc;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.LogPrivacyUtil;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hrmp.hrobs.business.domain.employee.service.IEmpEntRelDomainService;
import kd.hrmp.hrobs.business.domain.service.corporateculture.ICorporateCultureService;
import kd.hrmp.hrobs.business.domain.service.portal.IEmpInfoService;
import kd.hrmp.hrobs.common.utils.ObjectUtils;

import org.apache.commons.lang3.StringUtils;

public final class PcEmpInfoPlugin extends HRDynamicFormBasePlugin {

    private static final Log LOG = LogFactory.getLog(PcEmpInfoPlugin.class);
    private static final String COMPANY_ICON = "company_icon";
    private static final String JOB_ICON = "job_icon";
    private static final String J_ICON = "j_icon";
    private static final String ADMINORG_ICON = "adminorg_icon";
    private static final String P_ICON = "p_icon";
    private static final String STD_ICON = "std_icon";
    private static final String FLEXPANELAP_11 = "flexpanelap11";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Long startTime = System.currentTimeMillis();
        // All header work happens inside initHeadCard, so the logged total covers the service
        // calls and every control update.
        this.initHeadCard();
        Long endTime = System.currentTimeMillis();
        LOG.info("PcEmpInfoPlugin_initHeadCard total time : {}", endTime - startTime);
    }

    private void initHeadCard() {
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        Long startTime = System.currentTimeMillis();
        Map<String, Object> personInfo = IEmpInfoService.getInstance().getPersonInfo();
        Long endTime = System.currentTimeMillis();
        LOG.info("PcEmpInfoPlugin_personInfo total time : {}", endTime - startTime);
        // Phone, email and avatar keys are removed from the logged copy before the map is printed.
        LOG.info("PcEmpInfoPlugin_personInfo:{}", LogPrivacyUtil.filterPrivacyProp(personInfo, Lists.newArrayList("aphone", "aemail", "bphone", "bemail", "phone", "email", "headsculpture")));
        if (personInfo == null) {
            return;
        }
        model.setValue("headsculpture", personInfo.get("headsculpture"));
        // Every optional icon and label is hidden first, so a field missing from personInfo stays
        // hidden. The checks below show each icon and label pair only for non-empty values.
        view.setVisible(false, COMPANY_ICON, "company", ADMINORG_ICON, "adminorg", "job", JOB_ICON, "position", STD_ICON, P_ICON, J_ICON);
        // A missing value is turned into "", so only the isNotEmpty check decides whether the pair
        // is shown.
        String company = personInfo.get("company") == null ? "" : (String) personInfo.get("company");
        if (HRStringUtils.isNotEmpty(company)) {
            view.setVisible(true, COMPANY_ICON, "company");
            Label lblCompany = this.getView().getControl("company");
            lblCompany.setText(company);
        }
        String adminOrg = personInfo.get("adminorg") == null ? "" : (String) personInfo.get("adminorg");
        if (HRStringUtils.isNotEmpty(adminOrg)) {
            view.setVisible(true, ADMINORG_ICON, "adminorg");
            Label lblAdminOrg = this.getView().getControl("adminorg");
            lblAdminOrg.setText(adminOrg);
        }
        String position = personInfo.get("position") == null ? "" : (String) personInfo.get("position");
        String job = personInfo.get("job") == null ? "" : (String) personInfo.get("job");
        // The greeting is always set. A missing name gives "Hi, null".
        model.setValue("name", "Hi, " + personInfo.get("name"));
        if (HRStringUtils.isNotEmpty(job)) {
            view.setVisible(true, JOB_ICON, "job");
            Label lblJob = this.getView().getControl("job");
            lblJob.setText(job);
        }
        if (HRStringUtils.isNotEmpty(position)) {
            view.setVisible(true, P_ICON, "position");
            Label lblPosition = this.getView().getControl("position");
            lblPosition.setText(position);
        }
        // The employee id from personInfo selects the relation record. Only its entrydate field is
        // requested.
        Long employeeId = ObjectUtils.getLongValOfObject(personInfo.get("employee_id"));
        DynamicObject empEntRel = IEmpEntRelDomainService.getInstance().queryEmpEntRel(employeeId, "entrydate");
        // Without a relation record, entrydays is left unset and only a log line is written.
        if (empEntRel == null) {
            LOG.info("empEntRel is null, employeeId:{}", employeeId);
        } else {
            Date entryDate = empEntRel.getDate("entrydate");
            model.setValue("entrydays", getEntryDays(entryDate));
        }
        String corporateculture = ICorporateCultureService.getInstance().getCorporateCulture();
        if (StringUtils.isNotBlank(corporateculture)) {
            model.setValue("corporateculture", corporateculture);
        } else {
            // No corporate culture text means the panel with key flexpanelap11 is hidden instead
            // of being filled.
            view.setVisible(Boolean.FALSE, FLEXPANELAP_11);
        }
    }

    /**
     * Returns the localized "days together" sentence for the header.
     */
    public static String getEntryDays(Date entrydate) {
        long diffDay;
        if(entrydate == null) {
        	diffDay = 0;
        } else {
        	long diffMillis = HRDateTimeUtils.dateDiff(entrydate, new Date());
        	// The dateDiff result is divided by 86,400,000 (the milliseconds in a day) and 1 is
        	// added. For example, 129,600,000 becomes 1 + 1 = 2, so the entry day itself counts as
        	// day 1. A null date gives 0.
        	diffDay = diffMillis / (1000 * 60 * 60 * 24) + 1;
        }
        return ResManager.loadKDString("我们已携手同行%s天", "PcEmpInfoPlugin_0", "hrmp-hrobs-formplugin",  new Object[] {diffDay});
    }

}
