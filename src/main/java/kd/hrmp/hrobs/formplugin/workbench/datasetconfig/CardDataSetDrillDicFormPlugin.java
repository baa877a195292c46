/*
 * Before binding, fills the "treeviewap" tree from the "groupdrilldic" custom parameter, a JSON
 * TreeNode that is added and then expanded at its root. If the parameter is null or empty, a
 * single placeholder root is shown instead.
 */
package kd.hrmp.hrobs.formplugin.workbench.datasetconfig;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.TreeView;
import kd.bos.util.StringUtils;

/**
 * 卡片钻取树形表单
 * CardDataSetDrillDicFormPlugin
 *
 */
public final class CardDataSetDrillDicFormPlugin extends AbstractBasePlugIn {

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		String groupdrilldicJson = (String) formShowParameter.getCustomParam("groupdrilldic");
		TreeView tree = this.getView().getControl("treeviewap");
		if(StringUtils.isNotEmpty(groupdrilldicJson)){
			TreeNode rootNode = SerializationUtils.fromJsonString(groupdrilldicJson, TreeNode.class);
			tree.addNode(rootNode);
			tree.expand(rootNode.getId());
		}else {
			// The placeholder has an empty parent id, id "0" and the localized "no drill
			// directory" text, and it is not expanded.
			TreeNode root = new TreeNode("", "0", ResManager.loadKDString("无钻取目录","CardDataSetDrillDicFormPlugin_0","hrmp-hrobs-formplugin", new Object[0]));
			tree.addNode(root);
		}
	}
}
