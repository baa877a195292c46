// Stand-in for the platform: a button; the plug-ins hear its clicks.
package kd.bos.form.control;

public class Button extends Control {
}
