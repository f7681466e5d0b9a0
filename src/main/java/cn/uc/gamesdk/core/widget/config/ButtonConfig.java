/*
 * Button settings. BaseConfig fills them from JSON keys equal to these field names, for example
 * visibile.
 */
package cn.uc.gamesdk.core.widget.config;

public class ButtonConfig extends BaseConfig {
    public boolean visibile = true;
    public String text = "";
    public int textSize = 16;
    public String textColor = "#000000";
    public String bgNormalPath = "";
    public String bgFocusPath = "";
}
