/*
 * Clickable TextView whose background is a two-state list of outlined rounded rectangles, with a
 * translucent dark fill while pressed and a transparent fill otherwise. Until setShapeParams is
 * called, the view keeps the default TextView background.
 */
package cn.uc.gamesdk.core.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

/**
 * 画成圆角矩形的文字按钮（配置里的 "roundShape"），按下时填充变深。
 */
public class RoundShapeView extends TextView {

    public RoundShapeView(Context context) {
        super(context);
        setClickable(true);
    }

    /**
     * @param type 1 为半圆端的圆角矩形，其它为小圆角
     */
    public void setShapeParams(int width, int height, int type) {
        // The radius follows the height: for a height of 60, type 1 gives 30 (fully round ends)
        // and any other type gives 10.
        float radius = type == 1 ? height / 2f : height / 6f;
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[] { android.R.attr.state_pressed }, shape(width, height, radius, 0x66000000));
        // The empty state set matches every state, so it has to be added after the pressed entry.
        bg.addState(new int[] {}, shape(width, height, radius, Color.TRANSPARENT));
        setBackground(bg);
        setMinHeight(height);
        setMinWidth(width);
    }

    private static GradientDrawable shape(int width, int height, float radius, int fill) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setCornerRadius(radius);
        d.setColor(fill);
        // Both states share the same 2-pixel gray outline, so only the fill changes on press.
        d.setStroke(2, 0xffa0a0a0);
        d.setSize(width, height);
        return d;
    }
}
