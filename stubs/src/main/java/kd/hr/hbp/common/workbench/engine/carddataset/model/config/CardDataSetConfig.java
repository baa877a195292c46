// Stand-in for the platform: the configuration of a card data set (dimensions, statistics, filter params, other settings such as "auth", report type), a fastjson bean.
package kd.hr.hbp.common.workbench.engine.carddataset.model.config;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class CardDataSetConfig {

    private String reportType;
    private List<CardDataSetDimension> dimensionList;
    private List<CardDataSetStatistic> statisticList;
    private List<CardDataSetFilterParam> filterParamList;
    private Map<String, Object> other;

    public String getReportType() {
        return this.reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public List<CardDataSetDimension> getDimensionList() {
        return this.dimensionList;
    }

    public void setDimensionList(List<CardDataSetDimension> dimensionList) {
        this.dimensionList = dimensionList;
    }

    public List<CardDataSetStatistic> getStatisticList() {
        return this.statisticList;
    }

    public void setStatisticList(List<CardDataSetStatistic> statisticList) {
        this.statisticList = statisticList;
    }

    public List<CardDataSetFilterParam> getFilterParamList() {
        return this.filterParamList;
    }

    public void setFilterParamList(List<CardDataSetFilterParam> filterParamList) {
        this.filterParamList = filterParamList;
    }

    public Map<String, Object> getOther() {
        return this.other;
    }

    public void setOther(Map<String, Object> other) {
        this.other = other;
    }

    private LocaleString name;

    public LocaleString getName() {
        return this.name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }
}
