// Stand-in for the platform: a list tells its plug-ins of a hyperlink click.
package kd.bos.form.events;

import java.util.EventObject;

public class HyperLinkClickArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final HyperLinkClickEvent hyperLinkClickEvent;

    public HyperLinkClickArgs(HyperLinkClickEvent hyperLinkClickEvent) {
        super(hyperLinkClickEvent.getSource());
        this.hyperLinkClickEvent = hyperLinkClickEvent;
    }

    public HyperLinkClickEvent getHyperLinkClickEvent() {
        return this.hyperLinkClickEvent;
    }

    public String getFieldName() {
        return this.hyperLinkClickEvent.getFieldName();
    }

    private boolean cancel;

    /** A cancelled click keeps the list from opening the row's record; the stand-in opens none. */
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
