/*
 * Advert element showing centred text from the item JSON, with size in sp defaulting to 16 and
 * colour defaulting to #333333.
 */
package cn.uc.gamesdk.core.advert.element;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import cn.uc.gamesdk.core.advert.AdvElement;

import org.json.JSONObject;

/**
 * 文字元素: text, textSize(sp), textColor(#RRGGBB)
 */
public class TextElement extends AdvElement {

    private final TextView textView;
    private final String text;

    public TextElement(Context context, JSONObject item) {
        super(context, item);
        text = item.optString("text");
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.optInt("textSize", 16));
        textView.setTextColor(Color.parseColor(item.optString("textColor", "#333333")));
        // Converts 10 dp of padding to pixels, e.g. density 2.0 gives 20 px per side; the cast
        // drops any fraction.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refresh();
    }

    @Override
    public void refresh() {
        // Re-applies the text read once in the constructor, since the item JSON is not kept.
        textView.setText(text);
    }
}
