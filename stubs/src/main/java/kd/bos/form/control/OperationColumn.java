// Stand-in for the platform: an operation column of an entry grid, whose items are links that run operations.
package kd.bos.form.control;

public class OperationColumn extends Control {
}
