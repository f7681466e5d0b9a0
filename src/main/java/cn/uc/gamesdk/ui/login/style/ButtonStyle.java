/*
 * Builds the orange-bordered button background that changes when pressed, creating fresh drawables
 * on each call so that views never share one instance.
 */
package cn.uc.gamesdk.ui.login.style;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import cn.uc.gamesdk.lib.util.display.DimensionUtil;

/**
 * 登录界面按钮的背景样式
 */
public class ButtonStyle {
    private static final ButtonStyle instance = new ButtonStyle();

    public enum ButtonColor {
        /** 橙色圆角边框，按下时浅橙填充 */
        ORANGE
    }

    public static ButtonStyle getInstance() {
        return instance;
    }

    public Drawable getDrawable(ButtonColor color) {
        int stroke = 0xffff8300;
        StateListDrawable d = new StateListDrawable();
        // The pressed entry must come before the empty state set, which matches every state;
        // StateListDrawable uses the first match, so in the other order the pressed fill would
        // never show.
        d.addState(new int[] { android.R.attr.state_pressed }, shape(stroke, 0xffffe0c2));
        d.addState(new int[] {}, shape(stroke, Color.WHITE));
        return d;
    }

    private static GradientDrawable shape(int stroke, int fill) {
        GradientDrawable g = new GradientDrawable();
        g.setCornerRadius(DimensionUtil.toPx(4));
        g.setStroke(DimensionUtil.toPx(1), stroke);
        g.setColor(fill);
        return g;
    }
}
