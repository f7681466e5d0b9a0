package cn.uc.gamesdk.core.platform;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.uc.gamesdk.common.thread.MainThread;
import cn.uc.gamesdk.core.business.BusinessMap;
import cn.uc.gamesdk.core.server.OrientCtrl;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.text.StringUtils;

/**
 * 在SDK界面中打开页面: 业务页面(地址来自BusinessMap), 指定地址的网页, 登录控件.
 * 页面方向取自OrientCtrl: 白名单中的游戏跟随游戏方向; 否则统一落地页类型(unifiedLands),
 * 为-1时取该业务的配置({"business": id, "orient": 类型}); 类型1竖屏, 2横屏, 其它跟随游戏.
 */
public class PageNavigator {

    private static final String TAG = "PageNavigator";
    public static final String DISPLAY_WEB_PAGE = "displayWebPage";

    /**
     * 打开业务页面: 地址?param#!page
     */
    public static void openBusiness(String business, String page, String param) {
        openPage(business, page, param, "");
    }

    /**
     * 打开业务biz中的页面path: 地址?params&from=from#!path
     */
    public static void openPage(String biz, String path, String params, String from) {
        String url = BusinessMap.getUrl(biz);
        if (StringUtils.isEmpty(url)) {
            Logger.error(TAG, "openPage", "业务功能不存在!" + biz);
            return;
        }
        String query = StringUtils.isEmpty(params) ? "" : params;
        if (StringUtils.isNotEmpty(from)) {
            query = query + (query.length() > 0 ? "&" : "") + "from=" + from;
        }
        if (query.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        if (StringUtils.isNotEmpty(path)) {
            url = url + "#!" + path;
        }
        showPage(biz, url);
    }

    /**
     * 打开页面id对应的业务页面
     */
    public static void open(String page) {
        openPage(page, "", "", "");
    }

    /**
     * 打开指定地址的网页(page为页面id, 如displayWebPage); 地址为空时打开页面id对应的业务页面
     */
    public static void open(String page, String url) {
        if (StringUtils.isEmpty(url)) {
            open(page);
        } else {
            showPage(page, url);
        }
    }

    /**
     * 显示该类型的登录控件
     */
    public static void showWidget(int type) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "core");
        bundle.putInt("activity_work_type", 5);
        bundle.putInt("login_view_type", type);
        showInContainer(bundle);
    }

    private static void showPage(String business, String url) {
        Logger.debug(TAG, "showPage", business + " " + url);
        Bundle bundle = new Bundle();
        bundle.putString("from", "core");
        bundle.putInt("activity_work_type", 6);
        bundle.putString("business", business);
        bundle.putString("url", url);
        bundle.putInt("orientation", orientationOf(business));
        showInContainer(bundle);
    }

    private static void showInContainer(final Bundle bundle) {
        SdkViewCtrl.getInstance().runWithActivity(new Callback<Activity>() {
            @Override
            public void callback(Integer code, Activity data) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        SdkViewCtrl.getInstance().show(bundle);
                    }
                });
            }
        });
    }

    static int orientationOf(String business) {
        if (OrientCtrl.inWhiteList) {
            return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        int type = OrientCtrl.unifiedLandsType;
        JSONArray configs = OrientCtrl.businessConfigs;
        if (type == -1 && configs != null) {
            for (int i = 0; i < configs.length(); i++) {
                JSONObject item = configs.optJSONObject(i);
                if (item != null && StringUtils.isEqual(business, item.optString("business", null))) {
                    type = item.optInt("orient", -1);
                    break;
                }
            }
        }
        if (type == 1) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (type == 2) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }
}
