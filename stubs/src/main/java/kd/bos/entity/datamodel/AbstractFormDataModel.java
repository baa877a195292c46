// Stand-in for the platform: the form data model; setValue outside beginInit/endInit tells the plug-ins.
package kd.bos.entity.datamodel;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.standin.Metadata;

public class AbstractFormDataModel implements IDataModel {

    private final Metadata metadata;
    private final Consumer<PropertyChangedArgs> changeListener;
    private DynamicObject dataEntity;
    private boolean initializing;
    private boolean dataChanged;

    public AbstractFormDataModel(Metadata metadata, DynamicObject dataEntity, Consumer<PropertyChangedArgs> changeListener) {
        this.metadata = metadata;
        this.dataEntity = dataEntity;
        this.changeListener = changeListener;
    }

    @Override
    public DynamicObject getDataEntity() {
        return this.dataEntity;
    }

    /** Host side: the record the form shows. */
    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public Object getValue(String name) {
        return getValue(name, currentRowOf(name));
    }

    @Override
    public Object getValue(String name, int rowIndex) {
        return rowOf(name, rowIndex).get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        setValue(name, value, currentRowOf(name));
    }

    @Override
    public void setValue(String name, Object value, int rowIndex) {
        DynamicObject row = rowOf(name, rowIndex);
        Object oldValue = row.get(name);
        value = this.metadata.value(name, value);
        ChangeData change = new ChangeData(row, this.metadata.entryOf(name) == null ? 0 : rowIndex, oldValue, value);
        if (!this.initializing) {
            this.beforeChangeListener.accept(new PropertyChangedArgs(this.metadata.property(name), new ChangeData[] {change}));
        }
        row.set(name, value);
        if (!this.initializing) {
            this.dataChanged = true;
            this.changedFields.add(name);
            this.dataEntity.getDataEntityState().setBizChanged(true);
            row.getDataEntityState().setBizChanged(this.metadata.property(name));
            this.changeListener.accept(new PropertyChangedArgs(this.metadata.property(name), new ChangeData[] {change}));
        }
    }

    /** A header field lives on the data entity, an entry field on the given row of its entry. */
    private DynamicObject rowOf(String name, int rowIndex) {
        String entry = this.metadata.entryOf(name);
        return entry == null ? this.dataEntity : getEntryRowEntity(entry, rowIndex);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return this.dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        return getEntryEntity(entryKey).get(rowIndex);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        getEntryEntity(entryKey).addNew();
        return getEntryRowCount(entryKey) - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int rowCount) {
        int[] rows = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            rows[i] = createNewEntryRow(entryKey);
        }
        return rows;
    }

    @Override
    public void deleteEntryRow(String entryKey, int rowIndex) {
        getEntryEntity(entryKey).remove(rowIndex);
    }

    @Override
    public void beginInit() {
        this.initializing = true;
    }

    @Override
    public void endInit() {
        this.initializing = false;
    }

    @Override
    public boolean getDataChanged() {
        return this.dataChanged;
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
        if (!dataChanged) {
            this.changedFields.clear();
        }
    }

    private final Map<String, Integer> currentRows = new HashMap<>();

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return this.dataEntity;
    }

    /** Deletes from the last row, so that the other indexes still hold. */
    @Override
    public void deleteEntryRows(String entryKey, int[] rowIndexes) {
        Arrays.stream(rowIndexes).boxed().sorted(Comparator.reverseOrder()).forEach(row -> deleteEntryRow(entryKey, row));
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return this.currentRows.getOrDefault(entryKey, 0);
    }

    /** Host side: the row of an entry that the user focused. */
    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        this.currentRows.put(entryKey, rowIndex);
    }

    /** Appends one row per row of the setter, with its values. */
    public void batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        for (int row = 0; row < setter.getCount(); row++) {
            int index = createNewEntryRow(entryKey);
            for (Map.Entry<String, List<Object>> column : setter.columns().entrySet()) {
                setValue(column.getKey(), row < column.getValue().size() ? column.getValue().get(row) : null, index);
            }
        }
    }

    /** Without a row, an entry field is read and written on its entry's current row. */
    private int currentRowOf(String name) {
        String entry = this.metadata.entryOf(name);
        return entry == null ? 0 : getEntryCurrentRowIndex(entry);
    }

    @Override
    public void createNewEntryRow(String entryKey, int rowIndex, DynamicObject rowData) {
        getEntryEntity(entryKey).add(rowIndex, rowData);
    }

    private Consumer<PropertyChangedArgs> beforeChangeListener = args -> { };

    /** Host side: who hears a value before it changes. */
    public void setBeforeChangeListener(Consumer<PropertyChangedArgs> beforeChangeListener) {
        this.beforeChangeListener = beforeChangeListener;
    }

    /** Drops the entry rows in which no field holds a value. */
    @Override
    public void clearNoDataRow() {
        for (Object rows : this.dataEntity.values().values()) {
            if (rows instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) rows).removeIf(row -> row.values().values().stream().allMatch(value -> value == null || "".equals(value)));
            }
        }
    }

    /** The model holds the live rows, so there is no cache to bring in line. */
    @Override
    public void updateEntryCache(DynamicObjectCollection entryRows) {
        // the stand-in model reads the entry itself
    }

    /** The rows move together, in their order, to stand right after the target row. */
    @Override
    public void togetherMoveEntryRow(String entryKey, int[] rowIndexes, int targetRowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        DynamicObject target = rows.get(targetRowIndex);
        List<DynamicObject> moving = Arrays.stream(rowIndexes).sorted().mapToObj(rows::get).collect(Collectors.toList());
        rows.removeAll(moving);
        rows.addAll(rows.indexOf(target) + 1, moving);
    }

    /** Each row changes place with the row above it; the first row stays. */
    @Override
    public void moveEntryRowsUp(String entryKey, int[] rowIndexes) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        Arrays.stream(rowIndexes).sorted().filter(row -> row > 0).forEach(row -> rows.add(row - 1, rows.remove(row)));
    }

    private final Set<String> changedFields = new LinkedHashSet<>();

    /** "Changed fields：f1，f2": the fields set since the data was last unchanged, in order; "" when none. */
    @Override
    public String getChangeDesc() {
        return this.changedFields.isEmpty() ? "" : "Changed fields：" + String.join("，", this.changedFields);
    }
}
