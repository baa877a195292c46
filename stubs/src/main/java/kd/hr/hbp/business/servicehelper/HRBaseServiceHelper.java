// Stand-in for the platform: HR data access to one entity of the store.
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.standin.Store;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /** The first record that meets the filter, with its id and the selected fields alone; null when there is none. */
    public DynamicObject queryOne(String selectFields, QFilter filter) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(this.entityName, selectFields, new QFilter[] {filter});
        return rows.length == 0 ? null : Store.project(rows[0], "id," + selectFields);
    }

    /** The records that meet the filters, loaded whole. */
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return BusinessDataServiceHelper.load(this.entityName, selectFields, filters);
    }

    /** Flat rows keyed by the selected fields ("id,org.name"). */
    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return QueryServiceHelper.query(this.entityName, selectFields, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        return QueryServiceHelper.queryOne(this.entityName, selectFields, filters);
    }
    public DynamicObject[] load(String selectFields, QFilter[] filters) {
        return BusinessDataServiceHelper.load(this.entityName, selectFields, filters);
    }

    /** The first record that meets the filters, loaded whole; null when there is none. */
    public DynamicObject loadDynamicObject(QFilter[] filters) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(this.entityName, null, filters);
        return rows.length == 0 ? null : rows[0];
    }
}
