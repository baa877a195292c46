// Stand-in for the platform: hears clicks on the items of a list box.
package kd.bos.form.control.events;

public interface ListboxClickListener {

    void listboxClick(ListboxEvent event);
}
