// Stand-in for the platform: the database a statement runs on; the stand-in has the one store.
package kd.bos.db;

public final class DBRoute {

    private static final DBRoute STORE = new DBRoute();

    private DBRoute() {
    }

    public static DBRoute of(String routeKey) {
        return STORE;
    }
}
