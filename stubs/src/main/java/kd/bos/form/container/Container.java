// Stand-in for the platform: a container control (panel) of a form.
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Container extends Control {
}
