/*
 * Checks the age range and service-years range forms, whose entry rows are consecutive bands.
 * Setting a start value on a row also sets the end of the row above, and a tip appears when the
 * new start does not sit strictly between the starts of its neighbours. Both forms open stored
 * record 1 with three bands.
 */
package kd.hrmp.hrobs.formplugin.workbench.basedata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.hrmp.hrobs.formplugin.workbench.basedata.agerange.AgeRangeFormPlugin;
import kd.hrmp.hrobs.formplugin.workbench.basedata.serviceyearsrange.ServiceYearsRangeFormPlugin;

class RangeFormPluginsTest {

    @BeforeEach
    void setUp() {
        Host.reset();
        // Ages are 0–18, 18–30 and 30–60, and service years are 0–3, 3–10 and 10–50, so each end
        // equals the next start.
        Store.load("{\"hrobs_agerange\": [{\"id\": 1, \"entryentity\": [{\"startage\": 0, \"endage\": 18},"
                + "{\"startage\": 18, \"endage\": 30}, {\"startage\": 30, \"endage\": 60}]}],"
                + "\"hrobs_serviceyearsrange\": [{\"id\": 1, \"entryentity\": [{\"startyear\": 0, \"endyear\": 3},"
                + "{\"startyear\": 3, \"endyear\": 10}, {\"startyear\": 10, \"endyear\": 50}]}]}");
    }

    @Test
    void previousAgeRangeEndsWhereTheEditedOneStarts() {
        FormView view = Host.openBill("hrobs_agerange", 1L, OperationStatus.EDIT, new AgeRangeFormPlugin());
        // Row 1's start goes from 18 to 20, which lies between 0 and 30, so row 0's end becomes 20
        // with no tip.
        view.getModel().setValue("startage", 20, 1);
        assertEquals(20, view.getModel().getValue("endage", 0));
        assertEquals(List.of(), view.messages());
    }

    @Test
    void startAgeOutOfOrderGivesTips() {
        FormView view = Host.openBill("hrobs_agerange", 1L, OperationStatus.EDIT, new AgeRangeFormPlugin());
        IDataModel model = view.getModel();
        model.setValue("startage", 0, 1);
        // A start of 0 is not greater than row 0's start of 0, so the tip appears and row 0's end
        // stays 18.
        assertEquals(List.of("tip: ”起始年龄” 必须大于上一行的 ”起始年龄”。"), view.messages());
        assertEquals(18, model.getValue("endage", 0));
        model.setValue("startage", 35, 1);
        assertEquals("tip: ”起始年龄” 必须小于下一行的 ”起始年龄”。", view.messages().get(1));
        // 35 is not below row 2's start of 30, so the next-row tip is added, yet row 0's end still
        // moves to 35. Only the previous-row check stops the update.
        assertEquals(35, model.getValue("endage", 0));
    }

    @Test
    void previousServiceYearsRangeEndsWhereTheEditedOneStarts() {
        FormView view = Host.openBill("hrobs_serviceyearsrange", 1L, OperationStatus.EDIT, new ServiceYearsRangeFormPlugin());
        view.getModel().setValue("startyear", 3, 2);
        // Row 2's start 3 is not greater than row 1's start 3.
        assertEquals(List.of("tip: ”起始司龄” 必须大于上一行的 ”起始司龄”。"), view.messages());
        view.getModel().setValue("startyear", 5, 1);
        // 5 lies between 0 and 10, so row 0's end follows it.
        assertEquals(5, view.getModel().getValue("endyear", 0));
    }
}
