// Stand-in for the platform: an image control; the url it shows is kept in the view's control state.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.mservice.svc.picture.IImage;
import kd.bos.standin.FormView;

public class Image extends Control implements IImage {

    @Override
    public void setUrl(String url) {
        FormView.state(this.view, this.key).put("url", url);
    }

    private final List<UploadListener> uploadListeners = new ArrayList<>();

    @Override
    public void addUploadListener(UploadListener listener) {
        this.uploadListeners.add(listener);
    }

    /** Host side: the user uploads files to the image through the upload dialog, their urls and file names. */
    public void upload(String[] urls, String[] names) {
        UploadEvent event = new UploadEvent(this, urls, names, null, 0, 0);
        new ArrayList<>(this.uploadListeners).forEach(listener -> listener.upload(event));
    }
}
