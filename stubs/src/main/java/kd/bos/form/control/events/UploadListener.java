// Stand-in for the platform: hears files uploaded to, removed from or reordered in a control.
package kd.bos.form.control.events;

public interface UploadListener {

    default void upload(UploadEvent evt) {
    }

    default void remove(UploadEvent evt) {
    }

    default void afterReOrder(UploadEvent evt) {
    }
}
