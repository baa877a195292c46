// Stand-in for the platform: an attachment panel, as the plug-ins see it.
package kd.bos.mservice.svc.attach;

import kd.bos.form.control.events.UploadListener;

public interface IAttachmentPanel {

    void addUploadListener(UploadListener listener);
}
