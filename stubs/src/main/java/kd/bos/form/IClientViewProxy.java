// Stand-in for the platform: the view's channel to the client; what it sends is kept in the control state.
package kd.bos.form;

public interface IClientViewProxy {

    void setFieldProperty(String key, String property, Object value);
}
