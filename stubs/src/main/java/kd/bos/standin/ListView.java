// Stand-in for the platform: an open list; its plug-ins filter and order the rows it reads from the store.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.FilterColumn;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.MobFilterSortInitEvent;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.AfterMobileListPushDownRefreshEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeExportFileEvent;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.events.MobFilterSortInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.bos.list.plugin.IMobListPlugin;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements ITreeListView {

    private List<DynamicObject> rows = new ArrayList<>();

    public ListView(ListShowParameter parameter, List<? extends AbstractListPlugin> plugins) {
        super(parameter, parameter.getBillFormId(), plugins);
    }

    /** Host side: the bill form the list shows. */
    public String getBillFormId() {
        return ((ListShowParameter) this.parameter).getBillFormId();
    }

    /** setFilter, then the data provider (a plug-in may replace it) reads the rows of the list's entity under those filters; the plug-ins see the page before it shows. */
    @Override
    public void refresh() {
        SetFilterEvent event = new SetFilterEvent(this);
        event.setMainOrgQFilter(mainOrgQFilter());
        fire(plugin -> ((AbstractListPlugin) plugin).setFilter(event));
        event.getQFilters().addAll(this.treeFilters);
        fire(plugin -> {
            QFilter nodeFilter = plugin instanceof StandardTreeListPlugin ? ((StandardTreeListPlugin) plugin).nodeClickFilter() : null;
            if (nodeFilter != null) {
                event.getQFilters().add(nodeFilter);
            }
        });
        BeforeCreateListDataProviderArgs create = new BeforeCreateListDataProviderArgs(this);
        fire(plugin -> ((AbstractListPlugin) plugin).beforeCreateListDataProvider(create));
        ListDataProvider provider = create.getListDataProvider() == null ? this.metadata.newListDataProvider() : create.getListDataProvider();
        provider.setEntityName(getEntityId());
        List<QFilter> filters = new ArrayList<>(event.getQFilters());
        filters.addAll(event.getCustomQFilters());
        QFilter listFilter = ((ListShowParameter) this.parameter).getListFilterParameter().getFilter();
        if (listFilter != null) {
            filters.add(listFilter);
        }
        this.filterColumns.stream().filter(column -> column.getDefaultValue() != null)
                .forEach(column -> filters.add(new QFilter(column.getFieldName(), "=", column.getDefaultValue())));
        if (event.getMainOrgQFilter() != null) {
            filters.add(event.getMainOrgQFilter());
        }
        provider.setQFilters(filters);
        provider.setOrderByExpr(event.getOrderBy());
        DynamicObjectCollection page = provider.getData(0, PAGE_SIZE);
        fire(plugin -> ((AbstractListPlugin) plugin).beforePackageData(new BeforePackageDataEvent(this, page)));
        this.rows = page;
    }

    /** Host side: the rows the list shows. */
    public List<DynamicObject> rows() {
        return this.rows;
    }

    /** Host side: the user exports the list; the plug-ins may name the file. */
    public String exportList() {
        BeforeExportFileEvent event = new BeforeExportFileEvent(this, getBillFormId());
        fire(plugin -> ((AbstractListPlugin) plugin).beforeExportFile(event));
        return event.getFileName();
    }

    /** A list has no record of its own; the tree beside a tree list is built before the view binds. */
    @Override
    protected void loadData() {
        fire(plugin -> {
            if (plugin instanceof StandardTreeListPlugin) {
                ((StandardTreeListPlugin) plugin).initTreeToolbar(new EventObject(this));
                ((StandardTreeListPlugin) plugin).initializeTree(new EventObject(this));
            }
        });
    }

    @Override
    protected void bound() {
        Control toolbar = getControl("toolbarap");
        if (toolbar instanceof Toolbar) {
            this.plugins.forEach(((Toolbar) toolbar)::addItemClickListener);
        }
        initFilterPanel();
        createColumns();
        refresh();
    }

    /** delete removes the selected rows from the store; then, as after refresh, the list reads its rows again. */
    @Override
    protected void runOperation(String operateKey) {
        if ("delete".equals(operateKey)) {
            this.selection.forEach(row -> Store.delete(getEntityId(), row.getPrimaryKeyValue()));
        }
        if ("refresh".equals(operateKey) || "delete".equals(operateKey)) {
            refresh();
        }
    }

    /** Host side: the rows a list page shows. */
    public static final int PAGE_SIZE = 100;

    private List<String> columns = new ArrayList<>();
    private ListSelectedRowCollection selection = new ListSelectedRowCollection();
    private ListSelectedRowCollection echo;

    /** The metadata's columns, less those the plug-ins remove. */
    private void createColumns() {
        List<IListColumn> created = new ArrayList<>();
        this.metadata.columns().forEach(field -> created.add(new ListColumn(field)));
        BeforeCreateListColumnsArgs args = new BeforeCreateListColumnsArgs(this, created);
        fire(plugin -> ((AbstractListPlugin) plugin).beforeCreateListColumns(args));
        this.columns = created.stream().map(IListColumn::getListFieldKey).collect(Collectors.toList());
    }

    /** Host side: the fields the list shows. */
    public List<String> columns() {
        return this.columns;
    }

    /** Host side: the checked rows. */
    public ListSelectedRowCollection selection() {
        return this.selection;
    }

    /** Host side: the user checks exactly the rows of these primary keys; the plug-ins hear the row click. */
    public void selectRows(Object... primaryKeys) {
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        for (Object primaryKey : primaryKeys) {
            for (int rowKey = 0; rowKey < this.rows.size(); rowKey++) {
                if (Values.same(this.rows.get(rowKey).getPkValue(), primaryKey)) {
                    picked.add(selectedRow(rowKey));
                }
            }
        }
        rowClick(picked);
    }

    /** The server checks these rows of the grid (BillList.selectRows); the client reports them back as one more row click. */
    public void checkRows(int[] rowKeys) {
        ListSelectedRowCollection checked = new ListSelectedRowCollection();
        for (int rowKey : rowKeys) {
            checked.add(selectedRow(rowKey));
        }
        this.selection = checked;
        this.echo = checked;
    }

    private void rowClick(ListSelectedRowCollection picked) {
        ListRowClickEvent event = new ListRowClickEvent(this, picked);
        fire(plugin -> ((AbstractListPlugin) plugin).listRowClick(event));
        if (!event.isCancel()) {
            this.selection = event.getListSelectedRowCollection();
        }
        ListSelectedRowCollection checked = this.echo;
        this.echo = null;
        if (checked != null) {
            rowClick(checked);
        }
    }

    private ListSelectedRow selectedRow(int rowKey) {
        DynamicObject row = this.rows.get(rowKey);
        ListSelectedRow selected = new ListSelectedRow(row.getPkValue(), row.getString(this.metadata.nameField()), rowKey);
        selected.setNumber(row.getString("number"));
        return selected;
    }

    /** Host side: the user confirms a lookup list; the checked rows go back to the opener. */
    public void confirm() {
        returnDataToParent(this.selection);
        close();
    }

    /**
     * Host side: the user clicks the hyperlink of a field in the row of this primary key.
     * Returns whether the plug-ins cancelled the list's own handling of the link (opening the row's record).
     */
    public boolean clickHyperLink(String fieldName, Object primaryKey) {
        for (int rowKey = 0; rowKey < this.rows.size(); rowKey++) {
            if (Values.same(this.rows.get(rowKey).getPkValue(), primaryKey)) {
                HyperLinkClickArgs args = new HyperLinkClickArgs(new BillListHyperLinkClickEvent(this, fieldName, rowKey, selectedRow(rowKey)));
                fire(plugin -> ((AbstractListPlugin) plugin).billListHyperLinkClick(args));
                return args.isCancel();
            }
        }
        throw new IllegalStateException("the list shows no row " + primaryKey);
    }

    /**
     * The main organisation filter of a list whose metadata names its main org field ({"mainOrg": field}):
     * the field is in the orgs where the user holds a permission on the list's entity (perm_userpermission rows with an org).
     */
    private QFilter mainOrgQFilter() {
        String field = this.metadata.mainOrg();
        if (field == null) {
            return null;
        }
        QFilter granted = new QFilter("user", "=", RequestContext.get().getCurrUserId()).and("entity", "=", getBillFormId());
        List<Object> orgs = Store.query("perm_userpermission", new QFilter[] {granted, new QFilter("org", "is not null")}, null)
                .stream().map(row -> row.get("org")).collect(Collectors.toList());
        return new QFilter(field, "in", orgs);
    }

    /** Host side: the user opens the filter of a column; the combo items it offers, less those the plug-ins remove. */
    public List<ValueMapItem> openColumnFilter(String fieldKey) {
        IDataEntityProperty property = Metadata.of(getEntityId()).property(fieldKey);
        List<ValueMapItem> items = property instanceof ComboProp ? new ArrayList<>(((ComboProp) property).getComboItems()) : new ArrayList<>();
        ListColumnCompareTypesSetEvent event = new ListColumnCompareTypesSetEvent(this, fieldKey, items);
        fire(plugin -> ((AbstractListPlugin) plugin).listColumnCompareTypesSet(event));
        return items;
    }

    /** Host side: the user pulls a mobile list down; it reads its rows again and tells its plug-ins. */
    public void pullDownRefresh() {
        refresh();
        AfterMobileListPushDownRefreshEvent event = new AfterMobileListPushDownRefreshEvent(this);
        fire(plugin -> {
            if (plugin instanceof AbstractMobListPlugin) {
                ((AbstractMobListPlugin) plugin).afterPushDownRefresh(event);
            }
        });
    }

    /** Host side: the user taps a control (a card) in the row of this primary key; the row is selected first. */
    public void tapRow(String key, Object primaryKey) {
        selectRows(primaryKey);
        click(key);
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return this.selection;
    }

    /** The row the user clicked last; null when none is checked. */
    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return this.selection.isEmpty() ? null : this.selection.get(this.selection.size() - 1);
    }

    private List<QFilter> treeFilters = new ArrayList<>();

    /** Host side: the user clicks a node of the tree beside the list; it is focused, and the rows are read again under the node's filters. */
    public void clickTreeNode(String nodeId) {
        BuildTreeListFilterEvent event = new BuildTreeListFilterEvent(this, nodeId);
        fire(plugin -> {
            if (plugin instanceof StandardTreeListPlugin) {
                ((StandardTreeListPlugin) plugin).getTreeModel().setCurrentNodeId(nodeId);
                focusTreeNode(((StandardTreeListPlugin) plugin).getTreeModel().getRoot(), nodeId);
                ((StandardTreeListPlugin) plugin).buildTreeListFilter(event);
            }
        });
        this.treeFilters = event.getQFilters();
        refresh();
    }

    private final List<FilterColumn> filterColumns = new ArrayList<>();

    /** A mobile list's plug-ins set up the columns of its filter panel, the metadata's "filterColumns". */
    private void initFilterPanel() {
        this.metadata.filterColumns().forEach(field -> this.filterColumns.add(new FilterColumn(field)));
        MobFilterSortInitArgs args = new MobFilterSortInitArgs(this, new MobFilterSortInitEvent(this, this.filterColumns));
        fire(plugin -> {
            if (plugin instanceof IMobListPlugin) {
                ((IMobListPlugin) plugin).mobFilterSortInit(args);
            }
        });
    }

    /** The tree control of a tree list; its form declares it under the key "treeview". */
    @Override
    public TreeView getTreeView() {
        return getControl("treeview");
    }

    private void focusTreeNode(TreeNode root, String nodeId) {
        TreeNode node = root == null ? null : root.getTreeNode(nodeId);
        if (node != null && getControl("treeview") instanceof TreeView) {
            getTreeView().focusNode(node);
        }
    }

    /** Host side: the user expands or refreshes a node of the tree; the child nodes the plug-ins hand back (null for none). */
    public List<TreeNode> refreshNode(String nodeId) {
        RefreshNodeEvent event = new RefreshNodeEvent(this, nodeId);
        fire(plugin -> {
            if (plugin instanceof StandardTreeListPlugin) {
                ((StandardTreeListPlugin) plugin).refreshNode(event);
            }
        });
        return event.getChildNodes();
    }

    /** An operation of a list runs on the checked rows, as stored. */
    @Override
    protected DynamicObject[] operationData() {
        return this.selection.stream().map(row -> Store.find(getEntityId(), row.getPrimaryKeyValue())).filter(Objects::nonNull)
                .map(Store::copy).toArray(DynamicObject[]::new);
    }
}
