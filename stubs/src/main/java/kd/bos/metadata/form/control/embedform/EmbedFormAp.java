// Stand-in for the platform: the offline metadata of an embedded form.
package kd.bos.metadata.form.control.embedform;

import kd.bos.metadata.form.ControlAp;

public class EmbedFormAp extends ControlAp {
}
