/*
 * Small view helpers: set a background, make wrap-content frame params, and resize the four
 * compound icons of a TextView.
 */
package cn.uc.gamesdk.base.view;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ViewUtils {

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static FrameLayout.LayoutParams newFrameParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 把文字控件四边的图标都设成 width x height
     */
    public static void setCompoundIconSize(TextView view, int width, int height) {
        // The order is start, top, end, bottom; null slots stay null.
        Drawable[] ds = view.getCompoundDrawablesRelative();
        for (Drawable d : ds) {
            if (d != null) {
                d.setBounds(0, 0, width, height);
            }
        }
        // The drawables are set again so the view picks up their new bounds; setBounds alone only
        // changes them in place.
        view.setCompoundDrawablesRelative(ds[0], ds[1], ds[2], ds[3]);
    }
}
