// Stand-in for the platform: a control that shows a picture by its url.
package kd.bos.mservice.svc.picture;

public interface IImage {

    void setUrl(String url);
}
