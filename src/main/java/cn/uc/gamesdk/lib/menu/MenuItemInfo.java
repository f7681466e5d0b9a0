/*
 * Holder for one floating menu entry's look and behaviour: icon and background URLs, text and its
 * size, colours, padding, the click action and the badge. Everything is set field by field except
 * buttonConfig, which each item creates once and only exposes for reading.
 */
package cn.uc.gamesdk.lib.menu;

/**
 * 一个菜单项: 图标、文字、样式, 点击动作与提醒气泡
 */
public class MenuItemInfo {

    private String normalIconUrl;
    private String pressedIconUrl;
    private String selectedBackgroundUrl;
    private String text;
    /**
     * Int fields start at 0 until set.
     */
    private int textSize;
    private int normalColor;
    private int selectedColor;
    private int paddingLeft;
    private int paddingRight;
    /**
     * Null until setAction; MenuAction.getBusiness tells what a click opens.
     */
    private MenuAction action;
    /**
     * Null until setBubble, so readers must allow an item without a badge.
     */
    private MenuBubble bubble;
    /**
     * Final and created per item, so getButtonConfig returns the same non-null object for this
     * item.
     */
    private final ButtonConfig buttonConfig = new ButtonConfig();

    /** 按钮的显示设置, "hidden" 为隐藏 */
    public static class ButtonConfig {
        /**
         * No setter in this class changes it.
         */
        private String switchValue = "";

        public String getSwitchValue() {
            return switchValue;
        }
    }

    public String getNormalIconUrl() {
        return normalIconUrl;
    }

    public void setNormalIconUrl(String normalIconUrl) {
        this.normalIconUrl = normalIconUrl;
    }

    public String getPressedIconUrl() {
        return pressedIconUrl;
    }

    public void setPressedIconUrl(String pressedIconUrl) {
        this.pressedIconUrl = pressedIconUrl;
    }

    public String getSelectedBackgroundUrl() {
        return selectedBackgroundUrl;
    }

    public void setSelectedBackgroundUrl(String selectedBackgroundUrl) {
        this.selectedBackgroundUrl = selectedBackgroundUrl;
    }

    /**
     * Returns the stored String as a CharSequence; null when no text was set.
     */
    public CharSequence getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getNormalColor() {
        return normalColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public MenuAction getAction() {
        return action;
    }

    public void setAction(MenuAction action) {
        this.action = action;
    }

    public MenuBubble getBubble() {
        return bubble;
    }

    public void setBubble(MenuBubble bubble) {
        this.bubble = bubble;
    }

    public ButtonConfig getButtonConfig() {
        return buttonConfig;
    }
}
