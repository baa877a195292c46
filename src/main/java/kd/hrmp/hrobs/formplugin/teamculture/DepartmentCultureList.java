/*
 * Lists department culture records, adding no filtering of its own beyond the base class.
 */
package kd.hrmp.hrobs.formplugin.teamculture;

import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public final class DepartmentCultureList extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent e) {
        //列表展示数据过滤
        super.setFilter(e);
    }
}
