/*
 * Holds the layout settings for the change-password window. It has a background colour and image
 * path, plus nested configs for the logo, title, input field, tips, button and close text, on top
 * of the position and size fields inherited from BaseConfig.
 */
package cn.uc.gamesdk.core.account.widget.config;

import cn.uc.gamesdk.core.widget.config.BaseConfig;
import cn.uc.gamesdk.core.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.widget.config.ImageViewConfig;
import cn.uc.gamesdk.core.widget.config.InputWidgetConfig;
import cn.uc.gamesdk.core.widget.config.TextConfig;

/**
 * 修改密码窗口的布局配置，字段名即 conf/widgetconf/updatePassword.json 中的键。
 */
public class UpdatePasswordLayoutConfig extends BaseConfig {
    /**
     * Strings default to empty and nested configs to fresh instances, so the no-argument
     * constructor leaves none of these fields null.
     */
    public String bgColor = "";
    public String bgNormalPath = "";
    public ImageViewConfig logoImageViewConfig = new ImageViewConfig();
    public TextConfig titleConfig = new TextConfig();
    public InputWidgetConfig editTextConfig = new InputWidgetConfig();
    public TextConfig tipsConfig = new TextConfig();
    public ButtonConfig buttonConfig = new ButtonConfig();
    public TextConfig closedConfig = new TextConfig();

    public UpdatePasswordLayoutConfig() {
    }

    /**
     * Sets only position, size and background; the nested configs keep their defaults.
     */
    public UpdatePasswordLayoutConfig(int leftMargin, int topMargin, int width, int height, String bgColor,
            String bgNormalPath) {
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        this.width = width;
        this.height = height;
        this.bgColor = bgColor;
        this.bgNormalPath = bgNormalPath;
    }
}
