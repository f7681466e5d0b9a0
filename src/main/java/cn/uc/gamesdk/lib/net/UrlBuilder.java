/*
 * Holds a synchronized map of host addresses by scope. build joins the host stored under SCOPE_SDK
 * with a service name, and it returns null until setHost has stored that scope.
 */
package cn.uc.gamesdk.lib.net;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务器地址: 各scope的主机地址由服务器下发或由设置指定，SDK接口使用"sdk"
 */
public class UrlBuilder {

    public static final String SCOPE_SDK = "sdk";

    private static final Map<String, String> hosts = new HashMap<String, String>();

    public static synchronized void setHost(String scope, String url) {
        hosts.put(scope, url);
    }

    /**
     * 接口的请求地址；未设置服务器地址时返回null
     */
    public static synchronized String build(String service, String ver) {
        String host = hosts.get(SCOPE_SDK);
        if (host == null) {
            return null;
        }
        // Only one trailing slash is removed: host "h/" and service "s" give "h/s".
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host + "/" + service;
    }
}
