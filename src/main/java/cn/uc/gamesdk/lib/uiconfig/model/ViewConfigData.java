package cn.uc.gamesdk.lib.uiconfig.model;

import java.lang.annotation.Annotation;

import cn.uc.gamesdk.lib.uiconfig.annotations.ButtonConfig;
import cn.uc.gamesdk.lib.uiconfig.annotations.CheckBoxConfig;
import cn.uc.gamesdk.lib.uiconfig.annotations.EditTextConfig;
import cn.uc.gamesdk.lib.uiconfig.annotations.InputWidgetConfig;
import cn.uc.gamesdk.lib.uiconfig.annotations.TextConfig;
import cn.uc.gamesdk.lib.uiconfig.annotations.ViewConfig;

/**
 * 一个控件的配置：界面的默认值再叠加注解里写明的元素。尺寸单位为 dp。
 */
public class ViewConfigData {
    /** 注解元素“未写”的标记 */
    public static final int UNSET = Integer.MIN_VALUE;
    public static final String UNSET_TEXT = "\u0000";

    public String name;
    public boolean visible = true;
    public String text;
    public String textColor;
    public int textSize = UNSET;
    public String bgNormalPath;
    public String bgFocusPath;
    public String icon;
    public int iconDirection = UNSET;
    public int iconPadding = UNSET;
    public int gravity = UNSET;
    public int width = UNSET;
    public int height = UNSET;
    public int leftMargin = UNSET;
    public int topMargin = UNSET;
    public int bottomMargin = UNSET;
    public int padding = UNSET;
    public int leftPadding = UNSET;
    public int rightPadding = UNSET;
    public int inputType = UNSET;
    public String hint;
    /** 输入行的各部分 */
    public ViewConfigData edit;
    public ViewConfigData label;
    public ViewConfigData rightLabel;
    public ViewConfigData checkBox;
    public ViewConfigData rightButton;

    public ViewConfigData(String name) {
        this.name = name;
    }

    public static boolean isSet(int v) {
        return v != UNSET;
    }

    public static boolean isSet(String v) {
        return v != null && !UNSET_TEXT.equals(v);
    }

    /**
     * 把注解中写明的元素写入本配置
     */
    public ViewConfigData merge(Annotation a) {
        if (a instanceof ViewConfig) {
            ViewConfig c = (ViewConfig) a;
            width = pick(c.width(), width);
            height = pick(c.height(), height);
            leftMargin = pick(c.leftMargin(), leftMargin);
            topMargin = pick(c.topMargin(), topMargin);
            bottomMargin = pick(c.bottomMargin(), bottomMargin);
        } else if (a instanceof TextConfig) {
            TextConfig c = (TextConfig) a;
            visible &= c.visible();
            text = pick(c.text(), text);
            bgNormalPath = pick(c.bgNormalPath(), bgNormalPath);
            bgFocusPath = pick(c.bgFocusPath(), bgFocusPath);
            icon = pick(c.icon(), icon);
            leftPadding = pick(c.leftPadding(), leftPadding);
            rightPadding = pick(c.rightPadding(), rightPadding);
        } else if (a instanceof ButtonConfig) {
            ButtonConfig c = (ButtonConfig) a;
            text = pick(c.text(), text);
            textColor = pick(c.textColor(), textColor);
            bgNormalPath = pick(c.bgNormalPath(), bgNormalPath);
            bgFocusPath = pick(c.bgFocusPath(), bgFocusPath);
            icon = pick(c.icon(), icon);
            iconDirection = pick(c.iconDirection(), iconDirection);
            iconPadding = pick(c.iconPadding(), iconPadding);
            gravity = pick(c.gravity(), gravity);
            width = pick(c.width(), width);
            padding = pick(c.padding(), padding);
            topMargin = pick(c.topMargin(), topMargin);
        } else if (a instanceof EditTextConfig) {
            EditTextConfig c = (EditTextConfig) a;
            inputType = pick(c.inputType(), inputType);
            hint = pick(c.hint(), hint);
        } else if (a instanceof CheckBoxConfig) {
            visible &= ((CheckBoxConfig) a).visible();
        } else if (a instanceof InputWidgetConfig) {
            InputWidgetConfig c = (InputWidgetConfig) a;
            visible &= c.visible();
            edit.merge(c.inputEditTextConfig());
            label.merge(c.labelTextViewConfig());
            rightLabel.merge(c.rightLabelTextViewConfig());
            checkBox.merge(c.checkBoxConfig());
            rightButton.merge(c.rightButtonConfig());
        }
        return this;
    }

    private static int pick(int v, int old) {
        return isSet(v) ? v : old;
    }

    private static String pick(String v, String old) {
        return isSet(v) ? v : old;
    }
}
