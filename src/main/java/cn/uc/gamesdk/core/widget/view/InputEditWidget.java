/*
 * Builds a horizontal row from an InputWidgetConfig in a fixed order: an optional label, then the
 * edit text, then an optional right button. The edit text has zero width and weight 1, so it takes
 * whatever width the label and button leave. Text sizes go through DimensionUtil with the scale
 * read when the row is built, and colors are parsed from config strings. Only the EditText is kept
 * in a field, so callers reach the input through getEditText; the label and button cannot be
 * reached afterwards.
 */
package cn.uc.gamesdk.core.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.widget.config.InputWidgetConfig;
import cn.uc.gamesdk.lib.util.display.ColorUtil;
import cn.uc.gamesdk.lib.util.display.DimensionUtil;

/**
 * 一行输入控件：可选的左侧标签、输入框、可选的右侧按钮。
 */
public class InputEditWidget extends LinearLayout {
    private final EditText editText;

    public InputEditWidget(Context context, InputWidgetConfig config) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float scale = DimensionUtil.getScale();
        // The label, edit and right-button sections of the config are read without null checks, so
        // all three must be present.
        if (config.labelTextViewConfig.visibile) {
            TextView labelView = new TextView(context);
            labelView.setText(config.labelTextViewConfig.text);
            labelView.setTextSize(DimensionUtil.toTextSize(config.labelTextViewConfig.textSize, scale));
            labelView.setTextColor(ColorUtil.parseColor(config.labelTextViewConfig.textColor));
            addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        InputWidgetConfig.EditConfig ec = config.inputEditTextConfig;
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setHint(ec.hint);
        editText.setInputType((int) ec.inputType);
        editText.setEnabled(ec.enabled);
        editText.setTextColor(ColorUtil.parseColor(ec.textColor));
        // The hint color is fixed here and does not come from the config.
        editText.setHintTextColor(0xff999999);
        editText.setTextSize(DimensionUtil.toTextSize(ec.textSize, scale));
        // An empty bgColor leaves the field transparent, so the row background shows through.
        editText.setBackgroundColor(TextUtils.isEmpty(ec.bgColor) ? Color.TRANSPARENT : ColorUtil.parseColor(ec.bgColor));
        // leftMargin is used twice, as the text's left padding and as the field's left margin, so
        // a value of 10 puts the text 20 pixels after whatever sits to its left.
        editText.setPadding(ec.leftMargin, 0, 0, 0);
        // A height of 0 or less makes the field fill the row height.
        LayoutParams editParams = new LayoutParams(0, ec.height > 0 ? ec.height : LayoutParams.MATCH_PARENT, 1);
        editParams.leftMargin = ec.leftMargin;
        addView(editText, editParams);
        if (config.rightButtonConfig.visibile) {
            Button rightButton = new ButtonWidget(context);
            rightButton.setText(config.rightButtonConfig.text);
            rightButton.setTextColor(ColorUtil.parseColor(config.rightButtonConfig.textColor));
            addView(rightButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // A row color is set only when no background image path is configured; when bgNormalPath
        // is set, this constructor sets no background at all.
        if (!TextUtils.isEmpty(config.bgColor) && TextUtils.isEmpty(config.bgNormalPath)) {
            setBackgroundColor(ColorUtil.parseColor(config.bgColor));
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public void clearInput() {
        editText.setText("");
    }

    /**
     * Unlike the constructor, this applies no scale; the size goes straight to setTextSize in sp.
     */
    public void setInputTextSize(float size) {
        editText.setTextSize(size);
    }
}
