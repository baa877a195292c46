// Stand-in for the platform: HR data access to one entity of the store.
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /** The first record that meets the filter, loaded whole; null when there is none. */
    public DynamicObject queryOne(String selectFields, QFilter filter) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(this.entityName, selectFields, new QFilter[] {filter});
        return rows.length == 0 ? null : rows[0];
    }

    /** The records that meet the filters, loaded whole. */
    public DynamicObject[] load(String selectFields, QFilter[] filters) {
        return BusinessDataServiceHelper.load(this.entityName, selectFields, filters);
    }
}
