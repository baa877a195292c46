/*
 * Whom a care type blesses and when: the persons of the query entity hrobs_carepersonquery that
 * have the type's date (the birthday for birthdays, else the entry date hrpi_empentrel.startdate),
 * the early-warning results that name them (hrcs_warnresult: receiver, warnscene, personnumber,
 * createtime, warnintervalday), and the text and send date shown for each person.
 */
package kd.hrmp.hrobs.business.workbench.hr.carebless;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.service.KDDateUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.workbench.hr.carebless.bo.EarlyWarningQueryBo;
import kd.hr.hbp.common.workbench.hr.carebless.bo.EarlyWarningResBo;
import kd.hr.hbp.common.workbench.hr.carebless.enums.CareEarlyWarnRelEnum;

/**
 * 员工关怀
 */
public class CareBlessBusiness {

    private static final String PROJECT = "hrmp-hrobs-business";

    /**
     * The persons that have the date the care type blesses.
     */
    public static QFilter personCommonFilters(long careTypeId) {
        String dateField = CareEarlyWarnRelEnum.BIRTHDAY.careTypeId == careTypeId ? "birthday" : "hrpi_empentrel.startdate";
        return new QFilter(dateField, "is not null", null);
    }

    /**
     * The early-warning results of the scene that were sent to the receiver: the person's number,
     * when the warning was raised and how many days ahead it warns.
     */
    public List<EarlyWarningResBo> queryWarnMsgDataTask(EarlyWarningQueryBo queryBo, long careTypeId) {
        DynamicObject[] rows = new HRBaseServiceHelper("hrcs_warnresult").queryOriginalArray("personnumber,createtime,warnintervalday",
                new QFilter[] {new QFilter("receiver.id", "=", queryBo.getReceiverId()), new QFilter("warnscene.id", "=", queryBo.getSceneId())});
        List<EarlyWarningResBo> results = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            EarlyWarningResBo result = new EarlyWarningResBo();
            result.setPersonNumber(row.getString("personnumber"));
            result.setCreateTime(row.getDate("createtime"));
            result.setWarnIntervalDay(row.getInt("warnintervalday"));
            results.add(result);
        }
        return results;
    }

    /**
     * The day to bless, from the business date (birthday or entry date) and the warning's time:
     * for birthdays and entry anniversaries the first return of its month and day on or after the
     * warning, for other types the warning's day plus its interval. Gives "description" (the
     * birthday, the anniversary or the days since entry), "forecastSendDate" (a LocalDate) and
     * "year" (the years since the business date); without a business date only an empty
     * description.
     */
    public Map<String, Object> dealDescription(Date businessDate, Date createTime, long careTypeId, int warnIntervalDay) {
        Map<String, Object> result = new HashMap<>(4);
        if (businessDate == null) {
            result.put("description", "");
            return result;
        }
        ZoneId zone = KDDateUtils.getSysTimeZone().toZoneId();
        LocalDate business = businessDate.toInstant().atZone(zone).toLocalDate();
        LocalDate warned = (createTime == null ? new Date() : createTime).toInstant().atZone(zone).toLocalDate();
        boolean birthday = CareEarlyWarnRelEnum.BIRTHDAY.careTypeId == careTypeId;
        boolean anniversary = CareEarlyWarnRelEnum.ENTRYDAY.careTypeId == careTypeId;
        LocalDate due = warned.plusDays(warnIntervalDay);
        if (birthday || anniversary) {
            due = business.withYear(warned.getYear());
            if (due.isBefore(warned)) {
                due = business.withYear(warned.getYear() + 1);
            }
        }
        int year = due.getYear() - business.getYear();
        String description;
        if (birthday) {
            description = ResManager.loadKDString("%1$s月%2$s日生日", "CareBlessBusiness_0", PROJECT, due.getMonthValue(), due.getDayOfMonth());
        } else if (anniversary) {
            description = ResManager.loadKDString("入职%1$s周年", "CareBlessBusiness_1", PROJECT, year);
        } else {
            description = ResManager.loadKDString("入职%1$s天", "CareBlessBusiness_2", PROJECT, ChronoUnit.DAYS.between(business, due));
        }
        result.put("description", description);
        result.put("forecastSendDate", due);
        result.put("year", year);
        return result;
    }
}
