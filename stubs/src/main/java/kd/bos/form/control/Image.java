// Stand-in for the platform: an image control; the url it shows is kept in the view's control state.
package kd.bos.form.control;

import kd.bos.mservice.svc.picture.IImage;
import kd.bos.standin.FormView;

public class Image extends Control implements IImage {

    @Override
    public void setUrl(String url) {
        FormView.state(this.view, this.key).put("url", url);
    }
}
