// Stand-in for the platform: hears files uploaded to, or removed from, a control.
package kd.bos.form.control.events;

public interface UploadListener {

    default void upload(UploadEvent evt) {
    }

    default void remove(UploadEvent evt) {
    }
}
