/*
 * Data for the floating menu: a list of items and a column count.
 */
package cn.uc.gamesdk.lib.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮球菜单的数据: 菜单项与列数
 */
public class MenuData {

    /**
     * Starts as an empty list; getItems returns this same list, so changes through it change the
     * menu, and MenuItems may replace it.
     */
    protected List<MenuItemInfo> items = new ArrayList<MenuItemInfo>();

    /** 每行的列数, 0 表示按内容排列 */
    private int columnCount;

    public List<MenuItemInfo> getItems() {
        return items;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }
}
