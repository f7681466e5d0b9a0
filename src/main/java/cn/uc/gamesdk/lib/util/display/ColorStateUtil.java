/*
 * Builds two-state text colors and drawables in which a pressed state overrides a default state.
 */
package cn.uc.gamesdk.lib.util.display;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class ColorStateUtil {

    /**
     * 普通状态用 normal，按下时用 pressed 的文字颜色。
     */
    public static ColorStateList createColorStateList(String normal, String pressed) {
        int normalColor = ColorUtil.parseColor(normal);
        int pressedColor = pressed == null || pressed.length() == 0 ? normalColor : ColorUtil.parseColor(pressed);
        // The pressed entry must come before the empty state set, because the first matching set
        // wins and an empty set matches every state.
        return new ColorStateList(new int[][] { { android.R.attr.state_pressed }, {} },
                new int[] { pressedColor, normalColor });
    }

    public static Drawable createSelector(Drawable normal, Drawable pressed) {
        StateListDrawable d = new StateListDrawable();
        // Null drawables are left out, so when pressed is null the normal drawable shows in all
        // states.
        if (pressed != null) {
            d.addState(new int[] { android.R.attr.state_pressed }, pressed);
        }
        if (normal != null) {
            d.addState(new int[] {}, normal);
        }
        return d;
    }
}
