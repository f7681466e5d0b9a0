/*
 * Style and source settings for a menu item's badge: background, border and font colours, font
 * size and the service name for its count. Every field starts with a default, with border and font
 * white and size 10, except service, which stays null until setService.
 */
package cn.uc.gamesdk.lib.menu;

import android.graphics.Color;

/**
 * 菜单项的提醒气泡: 样式与计数的消息服务
 */
public class MenuBubble {

    /**
     * Packed ARGB int, the form Android's Color constants use.
     */
    public static final int DEFAULT_BACKGROUND_COLOR = 0xffff3b30;
    public static final int DEFAULT_BORDER_COLOR = Color.WHITE;

    /**
     * Each instance starts from the DEFAULT_ constants; setters override them per bubble.
     */
    private int backgroundColor = DEFAULT_BACKGROUND_COLOR;
    private int borderColor = DEFAULT_BORDER_COLOR;
    private int fontColor = Color.WHITE;
    private int fontSize = 10;
    /**
     * Null until setService is called.
     */
    private String service;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }
}
