/*
 * Text view settings, filled by BaseConfig from JSON keys equal to the field names.
 */
package cn.uc.gamesdk.core.widget.config;

public class TextConfig extends BaseConfig {
    public boolean visibile = true;
    public String text = "";
    /**
     * resolutionAdapt does not scale this value, because the name matches no size pattern.
     */
    public int textSize = 16;
    public String textColor = "#000000";
    public String textPressColor = "#000000";
    public String bgNormalPath = "";
    public String bgFocusPath = "";
    public String icon = "";
    /** 图标位置：0 左，1 上，2 右，3 下，4 不显示 */
    public int iconDirection;
}
