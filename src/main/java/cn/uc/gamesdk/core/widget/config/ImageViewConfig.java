/*
 * Image view settings. BaseConfig fills them by matching JSON keys to field names.
 */
package cn.uc.gamesdk.core.widget.config;

public class ImageViewConfig extends BaseConfig {
    public boolean visibile = true;
    public String bgNormalPath = "";
    public String src = "";
}
