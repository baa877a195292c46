/*
 * Keeps the rows of a service-years range grid consistent while startyear is edited. The new start
 * year is checked against the previous and next rows' start years, and a tip is shown when the
 * ascending order is broken. When the previous row is lower, that row's endyear is set to the new
 * start year so adjacent ranges join without a gap.
 */
package kd.hrmp.hrobs.formplugin.workbench.basedata.serviceyearsrange;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

/**
 * @Description: 司龄范围界面插件
 */
public final class ServiceYearsRangeFormPlugin extends AbstractBasePlugIn {

    @Override /** 当单据头、单据体字段值改变时触发 **/
    public void propertyChanged(PropertyChangedArgs args) {
        // 获取字段名
        String name = args.getProperty().getName();
        ChangeData[] changeSet = args.getChangeSet();
        switch (name) {
            case "startyear":
                // changeSet 改变行
                // rowIndex 存储当前改变行
                // 上一行的结束司龄 = 当前行的起始司龄
                int rowIndex = changeSet[0].getRowIndex();
                DynamicObjectCollection entryentity = this.getModel().getEntryEntity("entryentity");
                // A cleared field gives a null new value, and then no check or update runs.
                if(changeSet[0].getNewValue()!=null){
                    int rowValue = (Integer) changeSet[0].getNewValue();
                    int previousRowIndex = rowIndex-1;
                    int nextRowIndex = rowIndex+1;
                    boolean greaterThanPreviousRow = true;
                    // Row 0 has no previous row; any later row must start strictly above the
                    // previous row, so previous 5 and new 5 fails and sets the flag to false.
                    if(rowIndex>0){
                        int previousRowValue = entryentity.get(previousRowIndex).getInt("startyear");
                        if(rowValue<=previousRowValue ){
                            this.getView().showTipNotification(ResManager.loadKDString("”起始司龄” 必须大于上一行的 ”起始司龄”。", "ServiceYearsRangePlugin_1", "hrmp-hrobs-formplugin", new Object[0]));
                            greaterThanPreviousRow = false;
                        }
                    }

                    //与下一行关联
                    if(nextRowIndex<entryentity.size()){
                        int nextRowValue = entryentity.get(nextRowIndex).getInt("startyear");
                        if(rowValue>=nextRowValue){
                            this.getView().showTipNotification(ResManager.loadKDString("”起始司龄” 必须小于下一行的 ”起始司龄”。", "ServiceYearsRangePlugin_2", "hrmp-hrobs-formplugin", new Object[0]));
                        }
                    }
                    // Example: rows start at 0, 3, 10 and row 1 changes to 5; 5 > 0, so row 0's
                    // endyear becomes 5 and is refreshed on screen, while 5 < 10 raises no tip.
                    // With a new value of 0 or less, row 0 keeps its endyear.
                    if(rowIndex>0 && greaterThanPreviousRow){
                        entryentity.get(previousRowIndex).set("endyear",rowValue);
                        this.getView().updateView("endyear",previousRowIndex);
                    }
                }
            default:
                break;
        }
    }
}
