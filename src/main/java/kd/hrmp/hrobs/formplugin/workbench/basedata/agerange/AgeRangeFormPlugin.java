/*
 * Keeps the rows of an age range grid consistent while startage is edited. The new start age is
 * compared with the previous and next rows' start ages, and a tip is shown when the ascending
 * order is broken. When the previous row is lower, that row's endage is set to the new start age
 * so adjacent ranges meet.
 */
package kd.hrmp.hrobs.formplugin.workbench.basedata.agerange;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

/**
 * @Description: 年龄范围界面插件
 */
public final class AgeRangeFormPlugin extends AbstractBasePlugIn {

    @Override /** 当单据头、单据体字段值改变时触发 **/
    public void propertyChanged(PropertyChangedArgs args) {
        // 获取字段名
        String name = args.getProperty().getName();
        ChangeData[] changeSet = args.getChangeSet();
        switch (name) {
            case "startage":
                // changeSet 改变行
                // rowIndex 存储当前改变行
                // 上一行的结束年龄 = 当前行的起始年龄
                int rowIndex = changeSet[0].getRowIndex();
                DynamicObjectCollection entryentity = this.getModel().getEntryEntity("entryentity");
                // Clearing the field gives a null new value, and then nothing is checked or
                // updated.
                if(changeSet[0].getNewValue()!=null){
                    int rowValue = (Integer) changeSet[0].getNewValue();
                    int previousRowIndex = rowIndex-1;
                    int nextRowIndex = rowIndex+1;
                    boolean greaterThanPreviousRow = true;
                    // Row 0 has no previous row; any later row must start strictly above the
                    // previous row, so a previous start of 18 and a new value of 18 fails.
                    if(rowIndex>0){
                        int previousRowValue = entryentity.get(previousRowIndex).getInt("startage");
                        if(rowValue<=previousRowValue ){
                            this.getView().showTipNotification(ResManager.loadKDString("”起始年龄” 必须大于上一行的 ”起始年龄”。", "AgeRangePlugin_1", "hrmp-hrobs-formplugin", new Object[0]));
                            greaterThanPreviousRow = false;
                        }
                    }

                    //与下一行关联
                    if(nextRowIndex<entryentity.size()){
                        int nextRowValue = entryentity.get(nextRowIndex).getInt("startage");
                        if(rowValue>=nextRowValue){
                            this.getView().showTipNotification(ResManager.loadKDString("”起始年龄” 必须小于下一行的 ”起始年龄”。", "AgeRangePlugin_2", "hrmp-hrobs-formplugin", new Object[0]));
                        }
                    }
                    // Example: rows start at 0, 18, 30 and row 1 changes to 20; 20 > 0, so row 0's
                    // endage becomes 20 and is refreshed on screen, while 20 < 30 raises no tip.
                    // With a new value of 0 or less, row 0 keeps its endage.
                    if(rowIndex>0 && greaterThanPreviousRow){
                        entryentity.get(previousRowIndex).set("endage",rowValue);
                        this.getView().updateView("endage",previousRowIndex);
                    }
                }
            default:
                break;
        }
    }
}
