// Stand-in for the platform: a vector icon control; a click reaches its click listeners.
package kd.bos.form.control;

public class Vector extends Control {
}
