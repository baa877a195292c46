/*
 * The README's example: the host's part and no more. It loads the app groups of a small data file,
 * opens the app group form for a new group with its plug-in, and prints the index it proposes.
 */
import java.nio.file.Path;

import kd.bos.bill.OperationStatus;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.hrmp.hrobs.formplugin.appgroup.AppGroupFormPlugin;

public final class AppGroupExample {

    private AppGroupExample() {
    }

    public static void main(String[] args) {
        Host.reset();
        Host.login(1L, "admin");
        Store.loadFile(Path.of(args.length > 0 ? args[0] : "example/appgroups.json"));
        FormView view = Host.openForm("hrobs_appgroup", OperationStatus.ADDNEW, new AppGroupFormPlugin());
        System.out.println("Proposed index of the new app group: " + view.getModel().getValue(AppGroupFormPlugin.INDEX));
    }
}
