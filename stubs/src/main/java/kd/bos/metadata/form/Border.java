// Stand-in for the platform: the border of an offline control, side by side.
package kd.bos.metadata.form;

import kd.bos.standin.Sides;

public class Border extends Sides {
}
