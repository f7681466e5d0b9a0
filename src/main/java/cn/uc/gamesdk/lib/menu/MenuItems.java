/*
 * MenuData variant whose setItems swaps in the caller's list itself rather than a copy, so later
 * changes to that list show in the menu.
 */
package cn.uc.gamesdk.lib.menu;

import java.util.List;

/**
 * 从菜单配置解析出的菜单
 */
public class MenuItems extends MenuData {

    public void setItems(List<MenuItemInfo> items) {
        this.items = items;
    }
}
