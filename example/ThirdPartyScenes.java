import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.uc.gamesdk.SdkActivity;
import cn.uc.gamesdk.core.account.LoginController;
import cn.uc.gamesdk.core.account.thirdparty.ThirdPartyConfig;
import cn.uc.gamesdk.core.account.thirdparty.ThirdPartyConfig2;
import cn.uc.gamesdk.core.account.thirdparty.ThirdPartyInfo;
import cn.uc.gamesdk.core.account.thirdparty.aliyun.AliyunLoginCtrl;
import cn.uc.gamesdk.core.account.thirdparty.aliyun.YunOsAccountApp;
import cn.uc.gamesdk.core.account.thirdparty.ssjj.AuthAccountItemLayout;
import cn.uc.gamesdk.core.account.thirdparty.ssjj.AuthHistoryAccountView;
import cn.uc.gamesdk.core.account.widget.BaseWidgetCtrl;
import cn.uc.gamesdk.core.menu.MenuItemView;
import cn.uc.gamesdk.core.menu.MenuMsgDisplayCtrl;
import cn.uc.gamesdk.core.menu.MenuView;
import cn.uc.gamesdk.core.menu.SdkMenuViewCtrl;
import cn.uc.gamesdk.core.message.MessageCtrl;
import cn.uc.gamesdk.core.message.MsgCtrlBase;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.core.widget.view.ButtonWidget;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.config.LogConfig;
import cn.uc.gamesdk.lib.db.AccountFlowManager;
import cn.uc.gamesdk.lib.login.LoginParams;
import cn.uc.gamesdk.lib.menu.MenuItemInfo;
import cn.uc.gamesdk.lib.model.account.AccountInfo;
import cn.uc.gamesdk.lib.net.ApiResult;
import stubserver.MessageServices;
import stubserver.SdkServer;
import stubserver.ThirdPartyServices;

/** The example game's part in the third-party login jobs (issue 9) and the floating menu (issue 15). */
final class ThirdPartyScenes {

    private static final String CALLBACK_4399 = "http://sdk.gameportal.example/4399callback";

    private ThirdPartyScenes() {
    }

    static void run(ExampleGame game, SdkServer server) throws Exception {
        providerScene(server);
        platformLoginScene(server);
        deviceAccountScene(game);
        historyScene(game);
        menuScene(game, server);
        GameConfig.platform = null;
    }

    /** Issue 9 job 1: the server's provider array, the settings and sign-in URLs that come out of it. */
    private static void providerScene(SdkServer server) throws Exception {
        ThirdPartyConfig.parseConfig(new JSONArray()
                .put(new JSONObject().put("src", "qq").put("appId", "101").put("scope", "get_user_info")
                        .put("loginURL", server.url() + "/provider/qq/authorize?").put("callbackURL", "http://game.example/qq"))
                .put(new JSONObject().put("src", "4399").put("callbackURL", CALLBACK_4399)
                        .put("loginURL", server.url() + "/provider/4399/authorize?redirect_uri=" + CALLBACK_4399)
                        .put("interceptKey", "state:uid:username")));
        for (String src : new String[]{"qq", "alipay", "taobao", "4399", "aliyun"}) {
            ThirdPartyInfo p = ThirdPartyConfig.getProvider(src);
            ExampleGame.print("provider " + src + ": appId=" + p.getAppId() + " allowed=" + p.getAllowedLogin()
                    + " web=" + p.shouldUseWebLogin() + " url=" + p.buildLoginUrl());
        }
        ThirdPartyInfo qq = ThirdPartyConfig.getProvider("qq");
        ExampleGame.print("qq settings through a Bundle kept: "
                + ThirdPartyInfo.fromBundle(qq.toBundle()).toBundle().toString().equals(qq.toBundle().toString()));
    }

    /** Issue 9 job 2: logins with the token each provider's stand-in issues, then again with the saved ticket. */
    private static void platformLoginScene(SdkServer server) {
        int[] types = {301, 302, 303};
        String[] providers = {"qq", "alipay", "taobao"};
        for (int i = 0; i < types.length; i++) {
            LoginParams p = new LoginParams();
            p.setLoginType(types[i]);
            p.setToken(ThirdPartyServices.issueToken(providers[i], providers[i] + "-7", providers[i] + "玩家"));
            printLogin(providers[i] + " token login", LoginController.login(p), server);
        }
        LoginParams again = new LoginParams();
        again.setLoginType(303);
        again.setToken(LogConfig.getCachedUsername());
        again.setTicket(LogConfig.getCachedAccessToken());
        printLogin("taobao again with what the auto-login sends (spent token, saved ticket)", LoginController.login(again), server);

        GameConfig.platform = "partner";
        ThirdPartyServices.addPartnerAccount(server, "partner", "hero01", "pass1234");
        LoginParams partner = new LoginParams();
        partner.setLoginType(520);
        partner.setAccount("hero01");
        partner.setPassword("pass1234");
        printLogin("partner platform login", ThirdPartyConfig2.login("partner", partner), server);
        LoginParams saved = new LoginParams();
        saved.setLoginType(520);
        saved.setAccount("hero01");
        saved.setServiceTicket(LoginController.getSavedPassword("hero01", 520));
        printLogin("partner auto-login with the saved password", ThirdPartyConfig2.login("partner", saved), server);
    }

    private static void printLogin(String what, ApiResult r, SdkServer server) {
        SdkServer.Session s = server.session(GameConfig.sid);
        ExampleGame.print(what + ": code " + r.getCode() + " " + r.getMessage()
                + (s != null ? ", signed in as " + s.account + " (" + GameConfig.nickName + ")" : ""));
    }

    private static SdkActivity openContainer(ExampleGame game) {
        SdkViewCtrl.getInstance().runWithActivity(new Callback<Activity>() {
            @Override
            public void callback(Integer code, Activity data) {
            }
        });
        org.robolectric.android.controller.ActivityController<SdkActivity> started = game.startRequestedContainer();
        return started != null ? started.get() : (SdkActivity) SdkViewCtrl.getInstance().getActivity();
    }

    private static void waitUntil(SdkActivity container) throws InterruptedException {
        for (int i = 0; i < 300 && !container.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Issue 9 job 3: the device's account app, with an account and without one. */
    private static void deviceAccountScene(ExampleGame game) throws Exception {
        GameConfig.platform = "aliyun";
        YunOsAccountApp.install(game, "player@yunos");
        SdkActivity container = openContainer(game);
        ExampleGame.print("aliyun supported: " + ThirdPartyConfig2.isSupported("aliyun"));
        BaseWidgetCtrl.getController(300, container).showView();
        waitUntil(container);
        AccountInfo saved = AccountFlowManager.getInstance().findAccount("account", "player@yunos");
        ExampleGame.print("device-account login: container closed " + container.isFinishing() + ", saved account "
                + (saved == null ? "none" : saved.name + " with token " + (saved.token != null)));

        Shadow.<YunOsAccountApp>extract(android.accounts.AccountManager.get(game)).removeAllAccounts();
        container = openContainer(game);
        AliyunLoginCtrl ctrl = (AliyunLoginCtrl) ThirdPartyConfig2.createLoginCtrl(container, "aliyun", null);
        ctrl.startLogin();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(container).getNextStartedActivityForResult();
        ExampleGame.print("no device account: asks " + asked.intent.getAction() + " for result " + asked.requestCode);
        Shadows.shadowOf(container).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        ExampleGame.print("player cancels: toast " + ShadowToast.getTextOfLatestToast());
        SdkViewCtrl.getInstance().finish(false);
    }

    private static <T> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            find(((ViewGroup) v).getChildAt(i), type, out);
        }
        return out;
    }

    private static <T> T first(Activity a, Class<T> type) {
        return find(a.getWindow().getDecorView(), type, new ArrayList<T>()).get(0);
    }

    private static List<AuthAccountItemLayout> openList(Activity a) {
        first(a, AuthHistoryAccountView.class).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        List<AuthAccountItemLayout> rows = find(list.getWindow().getDecorView(), AuthAccountItemLayout.class,
                new ArrayList<AuthAccountItemLayout>());
        StringBuilder names = new StringBuilder();
        for (AuthAccountItemLayout row : rows) {
            names.append(find(row, TextView.class, new ArrayList<TextView>()).get(0).getText()).append(' ');
        }
        ExampleGame.print("account list: " + names.toString().trim());
        return rows;
    }

    private static int stored701() {
        ContentValues where = new ContentValues();
        where.put("account_type", "701");
        return AccountFlowManager.getInstance().queryAccounts(where).size();
    }

    /** Issue 9 job 4: the history-account screens. */
    private static void historyScene(ExampleGame game) {
        GameConfig.platform = "4399";
        SdkActivity container = openContainer(game);
        BaseWidgetCtrl.getController(300, container).showView();
        ExampleGame.print("no 4399 account yet: stored " + stored701() + ", button "
                + first(container, ButtonWidget.class).getText());
        ThirdPartyServices.signInAtProvider("4399", "40001", "小明");
        first(container, ButtonWidget.class).performClick();
        ExampleGame.print("added: stored " + stored701() + ", signed in as " + GameConfig.nickName);
        ThirdPartyServices.signInAtProvider("4399", "40002", "小红");
        ThirdPartyConfig2.login(new LoginParams());
        SdkViewCtrl.getInstance().finish(false);

        container = openContainer(game);
        BaseWidgetCtrl.getController(300, container).showView();
        ExampleGame.print("history screen shows: " + first(container, AuthHistoryAccountView.class).getText());
        openList(container).get(1).performClick();
        ExampleGame.print("selected: " + first(container, AuthHistoryAccountView.class).getText());
        first(container, ButtonWidget.class).performClick();
        ExampleGame.print("Enter: signed in as " + GameConfig.nickName);
        openList(container).get(0).findViewById(1).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        ExampleGame.print("confirm: " + Shadow.<ShadowAlertDialog>extract(confirm).getMessage());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ExampleGame.print("deleted: stored " + stored701() + ", screen shows "
                + first(container, AuthHistoryAccountView.class).getText());
        ShadowDialog.getLatestDialog().dismiss();
        SdkViewCtrl.getInstance().finish(false);
    }

    private static String dots(MenuView menu) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < menu.getChildCount(); i++) {
            MenuItemView item = (MenuItemView) menu.getChildAt(i);
            TextView dot = (TextView) item.findViewWithTag(MenuView.RED_DOT);
            b.append(item.getTextView().getText()).append(dot.getVisibility() == View.VISIBLE ? "(●" + dot.getText() + ")" : "")
                    .append(' ');
        }
        return b.toString().trim();
    }

    /** Issue 15: the floating menu, its red dots and badge counts, cleared on logout. */
    private static void menuScene(ExampleGame game, SdkServer server) throws Exception {
        SdkServer.Session s = server.openSession(90001, "menuPlayer");
        GameConfig.sid = s.sid;
        GameConfig.ucid = s.ucid;
        GameConfig.loggedIn = true;
        GameConfig.appId = 1;
        SdkMenuViewCtrl menu = new SdkMenuViewCtrl(game, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExampleGame.print("menu click: " + ((MenuItemInfo) v.getTag()).getAction().getBusiness());
            }
        });
        game.addContentView(menu.getMenuView(), new ViewGroup.LayoutParams(-1, -2));
        MenuView view = menu.getMenuView();
        for (int i = 0; i < view.getChildCount(); i++) {
            MenuItemView item = (MenuItemView) view.getChildAt(i);
            ExampleGame.print("menu cell " + item.getTextView().getText() + " icon " + (item.getIconView().getDrawable() != null));
        }
        view.getChildAt(1).performClick();

        int n = 0;
        for (String business : new String[]{"gift_new", "gift_vip", "forum", "forum"}) {
            MessageServices.addMessage(server, s.ucid, new JSONObject().put("msgId", "menu" + (++n))
                    .put("business", business).put("content", "新消息"));
        }
        MessageCtrl.fetchMessages(MsgCtrlBase.POLL_SERVICE, "core_4.3.4");
        ShadowLooper.idleMainLooper();
        ExampleGame.print("after the message poll: " + dots(view) + "; forum unread "
                + MenuMsgDisplayCtrl.getNotificationNumber("forum"));
        MenuMsgDisplayCtrl.markBusinessRead("gift_new");
        ShadowLooper.idleMainLooper();
        ExampleGame.print("gift_new read: " + dots(view));
        MenuMsgDisplayCtrl.markBusinessRead("gift_vip");
        ShadowLooper.idleMainLooper();
        ExampleGame.print("gift_vip read: " + dots(view));
        GameConfig.displayLogin = true;
        GameConfig.hasServiceTicket = false;
        LoginController.cancelLogin(false);
        ShadowLooper.idleMainLooper();
        ExampleGame.print("logged out: " + dots(view));
        menu.unregisterBroadcast();
    }
}
