/*
 * Turns a color string into an int through Color.parseColor, first widening the three-digit short
 * form.
 */
package cn.uc.gamesdk.lib.util.display;

import android.graphics.Color;

public class ColorUtil {

    /**
     * 解析 #rgb/#rrggbb/#aarrggbb 颜色，空或无效时返回黑色。
     */
    public static int parseColor(String c) {
        if (c == null || c.length() == 0) {
            return Color.BLACK;
        }
        try {
            if (c.length() == 4 && c.charAt(0) == '#') {
                // Each short-form digit is doubled, so "#f0a" becomes "#ff00aa".
                c = "#" + c.charAt(1) + c.charAt(1) + c.charAt(2) + c.charAt(2) + c.charAt(3) + c.charAt(3);
            }
            return Color.parseColor(c);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }
}
