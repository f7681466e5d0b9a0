/*
 * Static accessors for login screen settings, each read from FeatureSwitches when called rather
 * than cached here.
 */
package cn.uc.gamesdk.core.account.widget.controller;

import cn.uc.gamesdk.lib.collection.FeatureSwitches;

/**
 * 登录界面的配置
 */
public class LoginWidgetConfig {

    /**
     * 是否使用手机号(ticket)登录界面, 由服务器配置"ticketLogin"决定
     */
    public static boolean isTicketLoginEnabled() {
        return FeatureSwitches.isEnabled("ticketLogin");
    }
}
