// Stand-in for the platform: hears each cell of a grid as it is packed for the client.
package kd.bos.form.events;

public interface PackageDataListener {

    void packageData(PackageDataEvent event);
}
