// Stand-in for the platform: the margin of an offline control, side by side.
package kd.bos.metadata.form;

import kd.bos.standin.Sides;

public class Margin extends Sides {
}
