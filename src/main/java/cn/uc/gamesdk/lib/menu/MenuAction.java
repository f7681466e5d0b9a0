/*
 * Describes what a menu item opens: business name, hash, params, stat key and url. All five are
 * fixed in the constructor, and only business has a getter in this class.
 */
package cn.uc.gamesdk.lib.menu;

/**
 * 菜单项点击后的动作: 打开的业务及其参数
 */
public class MenuAction {

    private final String business;
    private final String hash;
    private final String params;
    private final String menuStat;
    private final String url;

    public MenuAction(String business, String hash, String params, String menuStat, String url) {
        this.business = business;
        this.hash = hash;
        this.params = params;
        this.menuStat = menuStat;
        this.url = url;
    }

    public String getBusiness() {
        return business;
    }
}
