// Stand-in for the platform: HR queries on a query entity, stored in the store like any other entity.
package kd.hr.hbp.business.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.QueryEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class HRQueryEntityHelper {

    private static final HRQueryEntityHelper INSTANCE = new HRQueryEntityHelper();

    private HRQueryEntityHelper() {
    }

    public static HRQueryEntityHelper getInstance() {
        return INSTANCE;
    }

    public DataSet getQueryDataSet(QueryEntityType type, String selectFields, QFilter[] filters, String orderBy) {
        return QueryServiceHelper.queryDataSet(HRQueryEntityHelper.class.getName(), type.getName(), selectFields, filters, orderBy);
    }

    /** Flat rows keyed by the selected fields ("hrpi_employee.id"). */
    public DynamicObjectCollection getQueryDyoColl(QueryEntityType type, String selectFields, QFilter[] filters, String orderBy) {
        return QueryServiceHelper.query(type.getName(), selectFields, filters, orderBy);
    }
}
