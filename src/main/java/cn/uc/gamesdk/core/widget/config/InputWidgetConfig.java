/*
 * Settings for an input row made of a label, an edit box and a right button, each held as a nested
 * config object that BaseConfig fills and scales.
 */
package cn.uc.gamesdk.core.widget.config;

import android.text.InputType;

/**
 * 输入控件：左侧标签、输入框、右侧按钮。
 */
public class InputWidgetConfig extends BaseConfig {
    public boolean visibile = true;
    public String bgColor = "";
    public String bgNormalPath = "";
    public String bgFocusPath = "";
    /**
     * Created up front because BaseConfig.fill only descends into nested objects that are not
     * null, so a null field would leave its JSON unread.
     */
    public TextConfig labelTextViewConfig = new TextConfig();
    public EditConfig inputEditTextConfig = new EditConfig();
    public ButtonConfig rightButtonConfig = new ButtonConfig();

    public InputWidgetConfig() {
        // The right button starts hidden unless the JSON sets visibile inside rightButtonConfig.
        rightButtonConfig.visibile = false;
    }

    /** 输入框本身的配置 */
    public static class EditConfig extends BaseConfig {
        public boolean enabled = true;
        public String hint = "";
        /**
         * Declared as long, so fill reads it with getLong.
         */
        public long inputType = InputType.TYPE_CLASS_TEXT;
        public int textSize = 16;
        public String textColor = "#000000";
        public String bgColor = "";
    }
}
