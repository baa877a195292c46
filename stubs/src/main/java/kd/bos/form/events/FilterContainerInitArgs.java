// Stand-in for the platform: a list's filter panel is being built.
package kd.bos.form.events;

public class FilterContainerInitArgs {
}
