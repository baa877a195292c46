// Stand-in for the platform: the offline metadata of an image.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class ImageAp extends ControlAp {

    public void setImageKey(String imageKey) {
        put("imageKey", imageKey);
    }
}
