// Stand-in for the platform: an open list; its plug-ins filter and order the rows it reads from the store.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeExportFileEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;

public class ListView extends FormView implements IListView {

    private List<DynamicObject> rows = new ArrayList<>();

    public ListView(ListShowParameter parameter, List<? extends AbstractListPlugin> plugins) {
        super(parameter, parameter.getBillFormId(), plugins);
    }

    @Override
    public String getBillFormId() {
        return ((ListShowParameter) this.parameter).getBillFormId();
    }

    /** setFilter, then the data provider (a plug-in may replace it) reads the rows under those filters. */
    @Override
    public void refresh() {
        SetFilterEvent event = new SetFilterEvent(this);
        fire(plugin -> ((AbstractListPlugin) plugin).setFilter(event));
        BeforeCreateListDataProviderArgs create = new BeforeCreateListDataProviderArgs(this);
        fire(plugin -> ((AbstractListPlugin) plugin).beforeCreateListDataProvider(create));
        ListDataProvider provider = create.getListDataProvider() == null ? this.metadata.newListDataProvider() : create.getListDataProvider();
        provider.setEntityName(getBillFormId());
        provider.setQFilters(new ArrayList<>(event.getQFilters()));
        provider.setOrderByExpr(event.getOrderBy());
        this.rows = provider.getData(0, 0);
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

    @Override
    protected void loadData() {
        // a list has no record of its own
    }

    @Override
    protected void bound() {
        refresh();
    }

    @Override
    protected void runOperation(String operateKey) {
        if ("refresh".equals(operateKey)) {
            refresh();
        }
    }
}
