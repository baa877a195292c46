// Stand-in for the platform: the compare operators of a QFilter.
package kd.bos.orm.query;

public final class QCP {

    public static final String equals = "=";

    private QCP() {
    }
}
