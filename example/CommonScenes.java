import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.uc.gamesdk.SdkActivity;
import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.dialog.PageDialog;
import cn.uc.gamesdk.core.platform.PlatformCtrl;
import cn.uc.gamesdk.core.server.OrientCtrl;
import cn.uc.gamesdk.core.tips.TipsWindow;
import cn.uc.gamesdk.core.view.ActivityTracker;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.config.RemoteConfig;
import stubserver.SdkServer;

/** The example game's part in the Common jobs: the SDK container, pages, business listeners, tips, dialogs. */
final class CommonScenes {

    private CommonScenes() {
    }

    static void run(ExampleGame game, SdkServer server) throws Exception {
        containerScenes(game, server);
        platformScenes(game, server);
        tipsScene(game);
        dialogScene(game, server);
    }

    /** Issue 2: the container starts on demand, shows a notice dialog and a web page. */
    private static void containerScenes(ExampleGame game, SdkServer server) {
        SdkViewCtrl ctrl = SdkViewCtrl.getInstance();
        ctrl.runWithActivity(new Callback<Activity>() {
            @Override
            public void callback(Integer code, Activity a) {
                ExampleGame.print("runWithActivity: " + a.getClass().getSimpleName() + " (code " + code + ")");
            }
        });
        game.startRequestedContainer();

        Bundle notice = new Bundle();
        notice.putInt("activity_work_type", 7);
        notice.putString("title", "维护公告");
        notice.putString("content", "今晚22点停服维护一小时");
        ctrl.show(notice);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ExampleGame.print("notice dialog shows: " + texts(dialog.getWindow().getDecorView()));
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        ExampleGame.print("dialog closed, container alive: " + ctrl.isActivityAlive());

        ActivityController<SdkActivity> container = open(game, page(server.url() + "/pages/news"));
        WebView web = webView(container.get());
        ExampleGame.print("page loaded: " + Shadows.shadowOf(web).getLastLoadedUrl());
        ctrl.show(page(server.url() + "/pages/news/1"));
        ExampleGame.print("page loaded: " + Shadows.shadowOf(web).getLastLoadedUrl());
        container.pause().resume();
        ExampleGame.print("page paused and resumed: " + Shadows.shadowOf(web).wasOnPauseCalled() + " "
                + Shadows.shadowOf(web).wasOnResumeCalled());
        back(container.get());
        ExampleGame.print("back: " + Shadows.shadowOf(web).getLastLoadedUrl());
        back(container.get());
        ExampleGame.print("back again, container alive: " + ctrl.isActivityAlive());
    }

    /** Issue 17: user center, business pages and listeners, orientation config. */
    private static void platformScenes(ExampleGame game, SdkServer server) throws Exception {
        JSONObject map = new JSONObject();
        for (String id : new String[] {"user_center", "user", "gift", "forum"}) {
            map.put(id, server.url() + "/pages/" + id);
        }
        server.setConfig("business_map", map.toString());
        RemoteConfig.getInstance().reload();

        GameConfig.useActivationPage = true;
        PlatformCtrl.openUserCenter("用户中心");
        ExampleGame.print("user center opens: " + loaded(game));
        GameConfig.useActivationPage = false;
        PlatformCtrl.openUserCenter("用户中心");
        ExampleGame.print("user center opens: " + loaded(game));

        PlatformCtrl.openBusinessPage("forum", "topic", "id=7", "论坛");
        ExampleGame.print("business page opens: " + loaded(game));
        PlatformCtrl.openBusinessPage("gift", "list", "", "礼包");
        ShadowLooper.idleMainLooper();
        ExampleGame.print("gift needs login: toast \"" + ShadowToast.getTextOfLatestToast() + "\"");

        UCCallbackListener<String> listener = new UCCallbackListener<String>() {
            @Override
            public void callback(int statusCode, String data) {
                ExampleGame.print("business listener: " + statusCode + " " + data);
            }
        };
        ExampleGame.print("initBusiness(gift): " + PlatformCtrl.initBusiness("gift", listener));
        ExampleGame.print("initBusiness(lottery): " + PlatformCtrl.initBusiness("lottery", listener));
        ExampleGame.print("initBusiness(gift, null): " + PlatformCtrl.initBusiness("gift", null));

        GameConfig.gameId = 100003;
        OrientCtrl.applyOrientConfig(new JSONObject("{\"orientWhiteList\":[100001,100003]}"));
        ExampleGame.print("game 100003 in orientation whitelist: " + OrientCtrl.inWhiteList);
        GameConfig.gameId = 200002;
        OrientCtrl.applyOrientConfig(new JSONObject(
                "{\"orientConfig\":{\"unifiedLands\":-1,\"businessConfig\":[{\"business\":\"forum\",\"orient\":2}]}}"));
        ExampleGame.print("game 200002: whitelisted " + OrientCtrl.inWhiteList + ", unifiedLands "
                + OrientCtrl.unifiedLandsType + ", businessConfig " + OrientCtrl.businessConfigs);
        PlatformCtrl.openBusinessPage("forum", "", "", "论坛");
        loaded(game);
        ExampleGame.print("forum page orientation: "
                + SdkViewCtrl.getInstance().getActivity().getRequestedOrientation() + " (0 = landscape)");
        SdkViewCtrl.getInstance().finishActivity();
    }

    /** Issue 17: the tip strip over the top activity, following the activity that comes to the front. */
    private static void tipsScene(ExampleGame game) {
        TipsWindow tips = new TipsWindow();
        TextView tip = new TextView(game);
        tip.setText("礼包已放入背包");
        ExampleGame.print("tip \"" + tip.getText() + "\" shown: " + tips.show(tip) + ", front activity "
                + ActivityTracker.getInstance().getCurrentActivity().getClass().getSimpleName());
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        ShadowLooper.idleMainLooper();
        ExampleGame.print("another activity comes to the front: tip showing " + tips.isShowing()
                + ", front activity " + ActivityTracker.getInstance().getCurrentActivity().getClass().getSimpleName());
        tips.hide();
        ExampleGame.print("tip hidden: " + !tips.isShowing());
        tips.destroy();
        other.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    /** Issue 17: the multi-page dialog. */
    private static void dialogScene(ExampleGame game, SdkServer server) {
        PageDialog dialog = new PageDialog(game);
        dialog.showUrl(server.url() + "/pages/notice");
        dialog.show();
        ExampleGame.print("dialog page 1: " + dialog.getCurrentView().getClass().getSimpleName());
        TextView second = new TextView(game);
        second.setText("第二页");
        dialog.switchView(second);
        ExampleGame.print("dialog page 2: " + texts(dialog.getCurrentView()));
        dialog.onBackPressed();
        ExampleGame.print("back: " + dialog.getCurrentView().getClass().getSimpleName());
        dialog.onBackPressed();
        ExampleGame.print("back again, dialog showing: " + dialog.isShowing());
    }

    private static Bundle page(String url) {
        Bundle b = new Bundle();
        b.putInt("activity_work_type", 6);
        b.putString("url", url);
        return b;
    }

    private static ActivityController<SdkActivity> open(ExampleGame game, final Bundle bundle) {
        SdkViewCtrl.getInstance().runWithActivity(new Callback<Activity>() {
            @Override
            public void callback(Integer code, Activity a) {
                SdkViewCtrl.getInstance().show(bundle);
            }
        });
        return game.startRequestedContainer();
    }

    /** The URL the container's page loaded (starting the container if the SDK asked for it). */
    private static String loaded(ExampleGame game) {
        game.startRequestedContainer();
        ShadowLooper.idleMainLooper();
        Activity a = SdkViewCtrl.getInstance().getActivity();
        WebView web = a == null ? null : webView(a);
        return web == null ? "(none)" : Shadows.shadowOf(web).getLastLoadedUrl();
    }

    private static void back(Activity a) {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    private static WebView webView(Activity a) {
        return find(a.getWindow().getDecorView(), WebView.class);
    }

    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static String texts(View v) {
        if (v instanceof TextView) {
            boolean shown = v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0;
            return shown ? "\"" + ((TextView) v).getText() + "\" " : "";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
