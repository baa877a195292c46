package kd.hrmp.hrobs.formplugin.portal;

import java.nio.file.Path;

import kd.bos.standin.Host;
import kd.bos.standin.Store;

/** The portal's seed data (src/test/resources/portal.json), with user 100 logged in as employee 500. */
public final class PortalData {

    private PortalData() {
    }

    public static void load() {
        Host.reset();
        Store.loadFile(Path.of("src/test/resources/portal.json"));
        Host.login(100L, "zhangsan");
    }
}
