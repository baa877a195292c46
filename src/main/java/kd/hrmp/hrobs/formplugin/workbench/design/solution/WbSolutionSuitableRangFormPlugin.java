/*
 * Edits the applicability range of a workbench solution. A range of "0" hides the rule condition
 * panel; any other value shows it and loads the saved rule text into the RuleCondition control.
 * The control's value is copied into the rule field on clicks, and again before every operation.
 * At that point the full text goes to the rule field's tag field, and a copy cut to 255 characters
 * goes to rule itself. The control is in view state for preset solutions or a VIEW form, and in
 * edit state otherwise.
 */
package kd.hrmp.hrobs.formplugin.workbench.design.solution;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.ruleengine.controls.RuleCondition;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.LargeTextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;

import org.apache.commons.lang3.ObjectUtils;

/**
 * <p>
 * 适用范围编辑页面插件
 * </p>.
 */
public final class WbSolutionSuitableRangFormPlugin extends AbstractFormPlugin {

    /**
     * 后台代码使用，存储规则条件
     */
    private static final String KEY_LARGETEXT = "rule";

    /**
     * 适用范围
     */
    private static final String KEY_RANGE = "range";


    /**
     * Range value that hides the rule condition panel; any other value shows it.
     */
    private static final String RANGE_ALL = "0";

    /**
     * 规则条件存储上限长度
     */
    private static final int LIMIT_LENGTH_255 = 255;

    private static final String RULE_CONDITION_AP = "ruleconditionap";

    private static final String RULE_CONDITION_FLEX = "ruleconditionflex";

    private RuleCondition getRuleCondition() {
        return this.getControl(RULE_CONDITION_AP);
    }

    /**
     * The rule field's tag field holds the full condition text, while rule itself holds the copy
     * cut to 255 characters.
     */
    private LargeTextEdit getLargeTextEdit() {
        return this.getView().getControl(KEY_LARGETEXT);
    }

    /**
     * 注册事件监听
     *
     * @param e the e
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both the control and its container are registered, so a click on either one triggers the
        // sync in click.
        this.addClickListeners(RULE_CONDITION_AP);
        this.addClickListeners(RULE_CONDITION_FLEX);
    }

    /**
     * 点击规则条件器时将其值同步到后台rule字段
     *
     * @param evt
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        String key = ((Control) source).getKey();
        if (RULE_CONDITION_AP.equals(key) || RULE_CONDITION_FLEX.equals(key)) {
            String tagFieldKey = getLargeTextEdit().getTagFieldKey();
            String largeTextVal = (String)this.getModel().getValue(tagFieldKey);
            String value = this.getRuleCondition().getValue();
            // Writes only when the control's value differs from the tag field text, which avoids
            // model updates when nothing changed.
            if (!StringUtils.equals(value, largeTextVal)) {
                this.getModel().setValue(KEY_LARGETEXT, value);
            }
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Visibility is decided before binding, so a saved range of "0" never shows the panel and
        // never runs initRule.
        String range = this.getModel().getDataEntity().getString(KEY_RANGE);
        if (RANGE_ALL.equals(range)) {
            this.getView().setVisible(false, RULE_CONDITION_FLEX);
        } else {
            //初始化规则控件
            this.initRule();
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.setRuleConditionPageState();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IDataModel model = this.getModel();
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Object pkId = parameter.getCustomParam("pkId");
        long id = model.getDataEntity().getLong("id");
        // When the new record's id is still 0, the pkId custom param becomes its id. wbsolution is
        // always set to pkId, so a new range row takes the solution's pk as both its id and its
        // wbsolution.
        if (ObjectUtils.isEmpty(id) || id == 0L) {
            model.setValue("id", pkId);
        }
        model.setValue("wbsolution", pkId);
    }

    private void initRule() {
        RuleCondition ruleCondition = this.getRuleCondition();
        // The scene is set on every call, including each range change handled in propertyChanged.
        ruleCondition.setScene("2167493696554140672");

        String tagFieldKey = this.getLargeTextEdit().getTagFieldKey();
        String largeTextVal = (String)this.getModel().getValue(tagFieldKey);
        // An empty tag field leaves the control untouched, so a new record starts with no rule.
        if (StringUtils.isNotEmpty(largeTextVal)) {
            this.getRuleCondition().setValueAndUpdateControl(largeTextVal);
        }
    }

    /**
     * RuleCondition规则条件器后台调用设置页面状态
     */
    private void setRuleConditionPageState() {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Boolean isSysPreset = (Boolean) parameter.getCustomParam("issyspreset");
        // A preset solution or a VIEW-status form locks the control; every other case is editable.
        if (isSysPreset
                || OperationStatus.VIEW.equals(parameter.getStatus())) {
            this.getRuleCondition().setPageState("view");
        } else {
            this.getRuleCondition().setPageState("edit");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        IDataModel model = this.getView().getModel();
        DynamicObject dataEntity = model.getDataEntity();
        // Runs before any operation, so the stored text matches the control even if no click
        // followed the last edit.
        String condition = this.getRuleCondition().getValue();
        String tagFieldKey = this.getLargeTextEdit().getTagFieldKey();
        dataEntity.set(KEY_LARGETEXT, this.subConditionLimit(condition));
        dataEntity.set(tagFieldKey, condition);
        // Resets wbsolution to the record's own id, matching afterCreateNewData, where both come
        // from pkId.
        dataEntity.set("wbsolution", dataEntity.getLong("id"));
    }

    /**
     * 控制后台规则条件器上限长度255
     * @param condition
     * @return condition
     */
    private String subConditionLimit(String condition) {
        // For example, a 300-character condition keeps only its first 255 characters here; null,
        // empty or shorter values pass through unchanged.
        if (StringUtils.isNotEmpty(condition) && condition.length() > LIMIT_LENGTH_255) {
            condition = condition.substring(0, LIMIT_LENGTH_255);
        }
        return condition;
    }

    /**
     * 适用范围变化后切换规则条件器的显示并初始化规则
     * @param e the event object
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        if (KEY_RANGE.equals(name)) {
            // Only the first change-set entry is checked. Switching to "0" hides the panel without
            // clearing the rule, while any other value shows the panel and reloads the rule into
            // the control.
            if (RANGE_ALL.equals(e.getChangeSet()[0].getNewValue())) {
                this.getView().setVisible(false, RULE_CONDITION_FLEX);
            } else {
                this.getView().setVisible(true, RULE_CONDITION_FLEX);
                this.initRule();
            }
        }
    }

}
