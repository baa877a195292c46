/*
 * Static builders that create offline form-control metadata in code, so page layouts can be
 * assembled at run time. They cover flex panels, labels, vector icons, buttons, tabs and tab
 * pages, plus margin, padding and border values and a few style setters. Composite builders create
 * the model, set its key and name, then hand optional settings to setControlApSimpleStyle and
 * setControlApStyle. These helpers skip null, empty or zero arguments, so the platform default
 * stays in place for anything not given. No state is kept, and every builder returns a new object.
 */
package kd.hrmp.hrobs.formplugin.utils;

import com.alibaba.fastjson.JSONObject;

import java.util.Base64;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.container.TabAp;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.VectorAp;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrobs.common.enums.AlignContentEnum;
import kd.hrmp.hrobs.common.enums.AlignItemsEnum;
import kd.hrmp.hrobs.common.enums.ButtonStyleEnum;
import kd.hrmp.hrobs.common.enums.DirectionEnum;
import kd.hrmp.hrobs.common.enums.JustifyContentEnum;
import kd.hrmp.hrobs.common.enums.TabDirectionEnum;

public class CustomControlUtils {
    
    /** 构造离线FlexCell控件
     * @param key 控件标识(必填)
     * @param margin 外边距样式配置(可选)
     * @param padding 内边距样式配置(可选)
     * @param border 边框样式配置(可选)
     * @param width 宽度(可选)
     * @param height 高度(可选)
     * @return flex布局容器模型
     */
    public static FlexPanelAp customFlexPane(String key, Margin margin, Padding padding, Border border, String width, String height) {
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey(key);
        // setControlApStyle always installs a new Style, so calling it again on the same control
        // drops any margin, padding or border set earlier.
        setControlApStyle(flexPanelAp, margin, padding, border);
        // Font size 0 and null colors mean only height and width are applied; note that the helper
        // takes height before width, the reverse of this method's parameters.
        setControlApSimpleStyle(flexPanelAp, 0, null, null, height, width);
        return flexPanelAp;
    }
    
    /**构造ControlAp的Style
     * @param controlAp 离线ap模型
     * @param margin 外边距样式配置(可选) margin动态表单控件格式 “上/下/左/右”方向值
     * @param padding 内边距样式配置(可选) padding动态表单控件格式 “上/下/左/右”方向值
     * @param border 边框样式配置(可选) border动态表单控件格式 “上/下/左/右”方向边框尺寸_边框颜色_边框类型组成
     */
    public static void setControlApStyle(ControlAp controlAp, Margin margin, Padding padding, Border border) {
        // Only the parts that are given are set on the new Style; parts passed as null stay unset.
        Style style = new Style();
        if (margin != null) {
            style.setMargin(margin);
        }
        if (padding != null) {
            style.setPadding(padding);
        }
        if (border != null) {
            style.setBorder(border);
        }
        controlAp.setStyle(style);
    }

    /** 离线标签模型
     * @param key 标识(必填)
     * @param name 名称（可选）
     * @param fontSize 字体大小(可选 0-不设置)
     * @param fontColor 字体颜色(可选)
     * @param clickable 可点击
     * @return 标签模型
     */
    public static LabelAp customLabel(String key, LocaleString name, int fontSize, String fontColor, boolean clickable) {
        LabelAp labelAp = new LabelAp();
        setControlApKeyAndName(labelAp, key, name);
        // Only font size and color are applied here; a size of 0 keeps the default.
        setControlApSimpleStyle(labelAp, fontSize, fontColor, null, null, null);
        labelAp.setClickable(clickable);
        return labelAp;
    }

    /**构造离线矢量图标模型
     * @param key 标识(必填)
     * @param foreColor 字体色(可选)
     * @param fontClass 字体图标样式(可选)
     * @param fontSize 字体大小(可选 0-不设置)
     * @param clickable 可点击
     * @return 矢量图标模型
     */
    public static VectorAp customVectorAp(String key, String foreColor, String fontClass, int fontSize, boolean clickable) {
        VectorAp vectorAp = new VectorAp();
        vectorAp.setKey(key);
        // Grow 0 and shrink 1 let the icon give up space in a flex row but never take extra space.
        setControlApGrowAndShrink(vectorAp, 0, 1);
        setControlApSimpleStyle(vectorAp, fontSize, foreColor, null, null, null);
        // A null font class keeps the default icon rather than clearing it.
        if (fontClass != null) {
            vectorAp.setfontClass(fontClass);
        }
        // Centers the icon on the cross axis of its flex parent.
        vectorAp.setAlignSelf("center");
        vectorAp.setClickable(clickable);
        return vectorAp;
    }

    /**构造离线按钮控件模型
     * @param key 标识(必填)
     * @param name 名称(可选)
     * @param buttonStyle 按钮样式(必填)
     * @param fontsize 字体大小(可选 0-不设置)
     * @param foreColor 字体颜色(可选)
     * @param fontClass 字体样式
     * @param width 宽度(可选)
     * @param height 高度(可选)
     * @return 按钮模型
     */
    public static ButtonAp customButtonAp(String key, LocaleString name, ButtonStyleEnum buttonStyle, int fontsize, String foreColor, String fontClass, String width, String height) {
        ButtonAp buttonAp = new ButtonAp();
        setControlApKeyAndName(buttonAp, key, name);
        // The button style is required: a null enum fails here with a NullPointerException.
        buttonAp.setButtonStyle(buttonStyle.getValue());
        // Unlike customVectorAp, the font class is set even when it is null.
        buttonAp.setfontClass(fontClass);
        setControlApSimpleStyle(buttonAp, fontsize, foreColor, null, height, width);
        return buttonAp;
    }

    /**设置ControlAp放大以及缩小
     * @param controlAp 离线控件模型
     * @param grow 放大
     * @param shrink 缩小
     */
    public static void setControlApGrowAndShrink(ControlAp controlAp, int grow, int shrink) {
        controlAp.setGrow(grow);
        controlAp.setShrink(shrink);
    }

    /**设置ControlAp的标识和名称
     * @param controlAp 离线控件模型
     * @param key 控件标识（必填）
     * @param name 控件名称（可选)
     */
    public static void setControlApKeyAndName(ControlAp controlAp, String key, LocaleString name) {
        controlAp.setKey(key);
        // A null name keeps whatever name the control already has.
        if (name != null) {
            controlAp.setName(name);
        }
    }
    
    /**创建内边距
     * @param top 上
     * @param bottom 下
     * @param left 左
     * @param right 右
     * @return 内边距
     */
    public static Padding buildPadding(String top, String bottom, String left, String right) {
        Padding padding = new Padding();
        // Empty sides are left unset; for example, buildPadding("8px", "", "", "") sets only the
        // top.
        if (HRStringUtils.isNotEmpty(top)) {
            padding.setTop(top);
        }
        if (HRStringUtils.isNotEmpty(bottom)) {
            padding.setBottom(bottom);
        }
        if (HRStringUtils.isNotEmpty(left)) {
            padding.setLeft(left);
        }
        if (HRStringUtils.isNotEmpty(right)) {
            padding.setRight(right);
        }
        return padding;
    }

    /**创建内边距
     * @param padding 内边距
     * @return 内边距
     */
    public static Padding buildPadding(String padding) {
        // Applies one value to all four sides.
        return buildPadding(padding, padding, padding, padding);
    }
    
    /**创建内边距
     * @param top 上
     * @param left 左
     * @return 内边距
     */
    public static Padding buildPadding(String top, String left) {
        // The first value covers top and bottom and the second covers left and right;
        // buildPadding("4px", "8px") gives 4px vertically and 8px horizontally.
        return buildPadding(top, top, left, left);
    }
    
    /**创建外边距
     * @param top 上
     * @param bottom 下
     * @param left 左
     * @param right 右
     * @return 外边距
     */
    public static Margin buildMargin(String top, String bottom, String left, String right) {
        Margin margin = new Margin();
        if (HRStringUtils.isNotEmpty(top)) {
            margin.setTop(top);
        }
        if (HRStringUtils.isNotEmpty(bottom)) {
            margin.setBottom(bottom);
        }
        if (HRStringUtils.isNotEmpty(left)) {
            margin.setLeft(left);
        }
        if (HRStringUtils.isNotEmpty(right)) {
            margin.setRight(right);
        }
        return margin;
    }
    
    /**创建外边距
     * @param margin 外边距
     * @return 外边距
     */
    public static Margin buildMargin(String margin) {
        // Applies one margin value to all four sides.
        return buildMargin(margin, margin, margin, margin);
    }
    
    /**创建边框样式
     * @param top 上
     * @param bottom 下
     * @param left 左
     * @param right 右
     * @return 边框样式
     */
    public static Border buildBorder(String top, String bottom, String left, String right) {
        // Each side takes a border string such as the one built by getBorderStyle; empty sides are
        // left unset.
        Border border = new Border();
        if (HRStringUtils.isNotEmpty(top)) {
            border.setTop(top);
        }
        if (HRStringUtils.isNotEmpty(bottom)) {
            border.setBottom(bottom);
        }
        if (HRStringUtils.isNotEmpty(left)) {
            border.setLeft(left);
        }
        if (HRStringUtils.isNotEmpty(right)) {
            border.setRight(right);
        }
        return border;
    }
    
    /**创建边框样式
     * @param border 边框样式
     * @return 边框样式
     */
    public static Border buildBorder(String border) {
        // Applies one border string to all four sides.
        return buildBorder(border, border, border, border);
    }
    
    /**构造边框的样式标识
     * @param lineSize 边框大小（可选）
     * @param lineStyle 线条样式（可选）
     * @param lineColor 线条颜色（可选）
     * @return 边框样式
     */
    public static String getBorderStyle(String lineSize, String lineStyle, String lineColor) {
        // Missing parts fall back to 1px, solid and themeColor.
        lineSize = HRStringUtils.isNotEmpty(lineSize) ? lineSize : "1px";
        lineStyle = HRStringUtils.isNotEmpty(lineStyle) ? lineStyle : "solid";
        lineColor = HRStringUtils.isNotEmpty(lineColor) ? lineColor : "themeColor";
        // The output order is size, color, style, which is not the parameter order;
        // getBorderStyle(null, "dashed", "#ccc") gives "1px_#ccc_dashed".
        return String.format("%s_%s_%s", lineSize, lineColor, lineStyle);
    }

    /**设置flex布局 若对应属性值为空则不设置
     * @param flexPanelAp flex布局容器模型
     * @param direction 主轴方向
     * @param flexWrap 是否换行
     * @param justifyContent 主轴对齐方式
     * @param alignItems 辅轴对齐方式
     * @param alignContent 多轴对齐样式
     */
    public static void setFlexDirection(FlexPanelAp flexPanelAp, DirectionEnum direction, boolean flexWrap, JustifyContentEnum justifyContent, AlignItemsEnum alignItems, AlignContentEnum alignContent) {
        if (direction != null) {
            flexPanelAp.setDirection(direction.getValue());
        }
        // Wrap is always written because it is a primitive, while the enum settings are skipped
        // when null.
        flexPanelAp.setWrap(flexWrap);
        if (justifyContent != null) {
            flexPanelAp.setJustifyContent(justifyContent.getValue());
        }
        if (alignItems != null) {
            flexPanelAp.setAlignItems(alignItems.getValue());
        }
        if (alignContent != null) {
            flexPanelAp.setAlignContent(alignContent.getValue());
        }
    }

    /**
     * 设置ControlAp简单的样式
     *
     * @param controlAp 离线控件模型
     * @param fontsize  字体大小(可选 0-不设置)
     * @param foreColor 字体颜色(可选)
     * @param backColor 背景颜色(可选)
     * @param height    高度(可选)
     * @param width     宽度(可选)
     */
    public static void setControlApSimpleStyle(ControlAp controlAp, int fontsize, String foreColor, String backColor, String height, String width) {
        // Zero font size and empty strings mean unset; height and width are wrapped as
        // LocaleString values.
        if (fontsize != 0) {
            controlAp.setFontSize(fontsize);
        }
        if (HRStringUtils.isNotEmpty(foreColor)) {
            controlAp.setForeColor(foreColor);
        }
        if (HRStringUtils.isNotEmpty(backColor)) {
            controlAp.setBackColor(backColor);
        }
        if (HRStringUtils.isNotEmpty(height)) {
            controlAp.setHeight(new LocaleString(height));
        }
        if (HRStringUtils.isNotEmpty(width)) {
            controlAp.setWidth(new LocaleString(width));
        }
    }

    /**
     * 构造离线TabAp控件
     *
     * @param apKey        标识
     * @param tabDirection tab布局方向
     * @param tabStyle     tab样式
     * @return tabAp控件
     */
    public static TabAp customTabAp(String apKey, TabDirectionEnum tabDirection, int tabStyle) {
        TabAp tabAp = new TabAp();
        // Id and key are both the given key, so a tab page built with customTabPageAp can use this
        // key as its parent id; clicking and sliding are always enabled.
        tabAp.setId(apKey);
        tabAp.setKey(apKey);
        tabAp.setClickable(true);
        tabAp.setCanSlide(true);
        tabAp.setTabStyle(tabStyle);
        if (tabDirection != null) {
            tabAp.setTabDirection(tabDirection.getValue());
        }
        return tabAp;
    }

    /**
     * 构造离线页签控件模型
     *
     * @param apKey  标识
     * @param parentId 父标识
     * @param name 页签名称
     * @return 页签控件模型
     */
    public static TabPageAp customTabPageAp(String apKey, LocaleString name, String parentId) {
        TabPageAp tabPageAp = new TabPageAp();
        tabPageAp.setKey(apKey);
        tabPageAp.setName(name);
        // The id equals the key, and parentId should be the id of the tab control that holds this
        // page.
        tabPageAp.setId(apKey);
        tabPageAp.setParentId(parentId);
        return tabPageAp;
    }

    /**
     * 设置控件自定义样式
     *
     * @param controlAp 离线控件模型
     * @param customStyle 样式
     */
    public static void setControlApCustomStyle(ControlAp controlAp, String customStyle) {
        // The raw style is wrapped in JSON with type "0" and the style as content, then
        // Base64-encoded from the platform default charset bytes before it is stored on the
        // control.
        JSONObject customStyleMap = new JSONObject();
        customStyleMap.put("type", "0");
        customStyleMap.put("content", customStyle);
        String customStyleBase64 = Base64.getEncoder().encodeToString(customStyleMap.toJSONString().getBytes());
        controlAp.setCustomeStyles(customStyleBase64);
    }

}
