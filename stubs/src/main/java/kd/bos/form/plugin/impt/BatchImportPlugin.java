// Stand-in for the platform: the base of a batch import plug-in; the import service hands it its context before the rows are read.
package kd.bos.form.plugin.impt;

import java.util.List;

import kd.bos.context.RequestContext;

public class BatchImportPlugin {

    public BatchImportPlugin setContext(RequestContext rc, ImportContext ctx, List<String> startArgs) {
        return this;
    }
}
