// Stand-in for the platform: who the current request runs for; the host sets it.
package kd.bos.context;

public class RequestContext {

    private static RequestContext current = new RequestContext();

    private long currUserId;
    private String userName;

    public static RequestContext get() {
        return current;
    }

    /** Host side: a new request context. */
    public static void set(RequestContext context) {
        current = context;
    }

    public long getCurrUserId() {
        return this.currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** The current request's context; the host always has one. */
    public static RequestContext getOrCreate() {
        return current;
    }
}
