/*
 * Advert element showing a Button styled from the item JSON; the element itself takes clicks while
 * the button only mirrors its pressed state.
 */
package cn.uc.gamesdk.core.advert.element;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.Button;

import cn.uc.gamesdk.core.advert.AdvElement;

import org.json.JSONObject;

/**
 * 按钮元素: text, textSize(sp), textColor(#RRGGBB); 点击执行元素的action
 */
public class ButtonElement extends AdvElement {

    private final Button button;
    private final String text;

    public ButtonElement(Context context, JSONObject item) {
        super(context, item);
        text = item.optString("text");
        button = new Button(context);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.optInt("textSize", 16));
        // textColor must be a string Color.parseColor accepts; otherwise it throws and
        // construction fails.
        button.setTextColor(Color.parseColor(item.optString("textColor", "#333333")));
        // 点击交给元素本身, 按钮只显示按下的状态
        button.setClickable(false);
        button.setFocusable(false);
        button.setDuplicateParentStateEnabled(true);
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // refresh only re-applies the stored text.
        refresh();
    }

    @Override
    public void refresh() {
        button.setText(text);
    }
}
