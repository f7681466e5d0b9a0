package cn.uc.gamesdk.base.display;

import cn.uc.gamesdk.lib.util.display.DimensionUtil;

/**
 * 显示尺寸工具
 */
public class DisplayUtils {

    /**
     * Converts dp to pixels by delegating to DimensionUtil.toPx.
     */
    public static int dpToPx(int dp) {
        return DimensionUtil.toPx(dp);
    }
}
