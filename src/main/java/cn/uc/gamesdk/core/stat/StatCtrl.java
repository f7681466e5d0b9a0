/*
 * Records one statistics entry under the key st_menu_show each time the menu is shown.
 */
package cn.uc.gamesdk.core.stat;

import cn.uc.gamesdk.lib.log.StatReporter;

/**
 * 悬浮球菜单的统计
 */
public class StatCtrl {

    /** 菜单展示一次 */
    public static void recordMenuShow() {
        StatReporter.record("st_menu_show");
    }
}
