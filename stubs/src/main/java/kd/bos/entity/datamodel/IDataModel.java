// Stand-in for the platform: the data model of a form over its data entity.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {

    DynamicObject getDataEntity();

    Object getValue(String name);

    Object getValue(String name, int rowIndex);

    void setValue(String name, Object value);

    void setValue(String name, Object value, int rowIndex);

    DynamicObjectCollection getEntryEntity(String entryKey);

    int getEntryRowCount(String entryKey);

    DynamicObject getEntryRowEntity(String entryKey, int rowIndex);

    int createNewEntryRow(String entryKey);

    int[] batchCreateNewEntryRow(String entryKey, int rowCount);

    void deleteEntryRow(String entryKey, int rowIndex);

    void beginInit();

    void endInit();

    boolean getDataChanged();

    void setDataChanged(boolean dataChanged);

    DynamicObject getDataEntity(boolean includeEntry);

    void deleteEntryRows(String entryKey, int[] rowIndexes);

    int getEntryCurrentRowIndex(String entryKey);

    void createNewEntryRow(String entryKey, int rowIndex, DynamicObject rowData);

    void clearNoDataRow();

    void updateEntryCache(DynamicObjectCollection entryRows);

    void togetherMoveEntryRow(String entryKey, int[] rowIndexes, int targetRowIndex);

    void moveEntryRowsUp(String entryKey, int[] rowIndexes);

    String getChangeDesc();
}
