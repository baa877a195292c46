// Stand-in for the platform: the edit of an HR admin-org field, a base data field whose F7 lists admin orgs.
package kd.bos.ext.hr.metadata.edit;

import kd.bos.form.field.BasedataEdit;

public class AdminOrgFieldEdit extends BasedataEdit {
}
