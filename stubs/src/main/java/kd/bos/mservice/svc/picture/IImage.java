// Stand-in for the platform: a control that shows a picture by its url.
package kd.bos.mservice.svc.picture;

import kd.bos.form.control.events.UploadListener;

public interface IImage {

    void setUrl(String url);

    void addUploadListener(UploadListener listener);
}
