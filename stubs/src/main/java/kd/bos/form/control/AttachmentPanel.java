// Stand-in for the platform: an attachment panel; a file the user uploads is kept in the temp-file cache.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.mservice.svc.attach.IAttachmentPanel;

public class AttachmentPanel extends Control implements IAttachmentPanel {

    private final List<UploadListener> uploadListeners = new ArrayList<>();

    @Override
    public void addUploadListener(UploadListener listener) {
        this.uploadListeners.add(listener);
    }

    /** Host side: the user uploads a file that the temp-file cache keeps at the url. */
    public void upload(String name, String url) {
        UploadEvent event = new UploadEvent(this, new Object[] {Map.of("name", name, "url", url)});
        this.uploadListeners.forEach(listener -> listener.upload(event));
    }
}
