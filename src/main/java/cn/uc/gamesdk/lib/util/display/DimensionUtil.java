/*
 * Converts sizes using the display metrics of GameConfig.context, or of the system resources when
 * no context is set.
 */
package cn.uc.gamesdk.lib.util.display;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import cn.uc.gamesdk.lib.common.GameConfig;

/**
 * 尺寸换算: 界面按短边360像素的设计稿给出尺寸
 */
public class DimensionUtil {

    private static final int DESIGN_WIDTH = 360;

    private static DisplayMetrics metrics() {
        Context c = GameConfig.context;
        Resources res = c != null ? c.getResources() : Resources.getSystem();
        return res.getDisplayMetrics();
    }

    /** dp转像素 */
    public static int toPx(int dp) {
        return Math.round(dp * metrics().density);
    }

    /** 屏幕宽度(像素) */
    public static int screenWidth() {
        return metrics().widthPixels;
    }

    /** 设计稿(短边360像素)的尺寸换算到当前屏幕像素的比例 */
    public static float getScale() {
        DisplayMetrics m = metrics();
        // The shorter screen side is used so the scale is the same in portrait and landscape; for
        // example, a 1080x1920 screen gives 1080 / 360 = 3.0.
        return Math.min(m.widthPixels, m.heightPixels) / (float) DESIGN_WIDTH;
    }

    /** 设计稿中的字号(像素)按比例换算, 得到setTextSize用的sp值 */
    public static float toTextSize(int size, float scale) {
        return size * scale / metrics().scaledDensity;
    }

    /** 像素字号按屏宽相对设计稿缩放后换算成sp */
    public static float textSize(int px, int screenWidth) {
        DisplayMetrics m = metrics();
        // For example, px 30, screenWidth 1080, density 3 and scaledDensity 3 give 30 / 3 * 1080 /
        // (360 * 3) = 10.
        return px / m.scaledDensity * screenWidth / (DESIGN_WIDTH * m.density);
    }
}
