// Stand-in for the platform: a list of images; the urls it shows are kept in its state ("urls"), changed as the client changes them.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.standin.FormView;

public class ImageList extends Control {

    private final List<UploadListener> uploadListeners = new ArrayList<>();

    public void addUploadListener(UploadListener listener) {
        this.uploadListeners.add(listener);
    }

    public void setImageUrls(String[] urls) {
        FormView.state(this.view, this.key).put("urls", new ArrayList<>(Arrays.asList(urls)));
    }

    /** Host side: the urls the control shows. */
    @SuppressWarnings("unchecked")
    public List<String> urls() {
        return (List<String>) FormView.state(this.view, this.key).computeIfAbsent("urls", k -> new ArrayList<>());
    }

    /** Host side: the user uploads images, their urls and file names; they are added at the end. */
    public void upload(String[] urls, String[] names) {
        urls().addAll(Arrays.asList(urls));
        tell(listener -> listener.upload(new UploadEvent(this, urls, names, null, 0, 0)));
    }

    /** Host side: the user removes the images at these positions (ascending). */
    public void remove(Integer... indexes) {
        for (int i = indexes.length - 1; i >= 0; i--) {
            urls().remove((int) indexes[i]);
        }
        tell(listener -> listener.remove(new UploadEvent(this, null, indexes, 0, 0)));
    }

    /** Host side: the user drags the image at start to destination. */
    public void reorder(int start, int destination) {
        urls().add(destination, urls().remove(start));
        tell(listener -> listener.afterReOrder(new UploadEvent(this, null, null, start, destination)));
    }

    private void tell(Consumer<UploadListener> event) {
        new ArrayList<>(this.uploadListeners).forEach(event);
    }
}
