// Stand-in for the platform: one early-warning result about a person; serializable, as it travels in page caches and custom params.
package kd.hr.hbp.common.workbench.hr.carebless.bo;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.Date;

public class EarlyWarningResBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long personId;
    private String personNumber;
    private Date createTime;
    private int warnIntervalDay;
    private LocalDate forecastSendDate;

    public Long getPersonId() {
        return this.personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public String getPersonNumber() {
        return this.personNumber;
    }

    public void setPersonNumber(String personNumber) {
        this.personNumber = personNumber;
    }

    public Date getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getWarnIntervalDay() {
        return this.warnIntervalDay;
    }

    public void setWarnIntervalDay(int warnIntervalDay) {
        this.warnIntervalDay = warnIntervalDay;
    }

    public LocalDate getForecastSendDate() {
        return this.forecastSendDate;
    }

    public void setForecastSendDate(LocalDate forecastSendDate) {
        this.forecastSendDate = forecastSendDate;
    }
}
