import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.uc.gamesdk.SdkActivity;
import cn.uc.gamesdk.core.account.LimitConfig;
import cn.uc.gamesdk.core.account.LoginController;
import cn.uc.gamesdk.core.account.LoginFacade;
import cn.uc.gamesdk.core.account.widget.BaseWidgetCtrl;
import cn.uc.gamesdk.core.account.widget.controller.BaseLoginController;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.core.notice.login.LoginNoticeTask;
import cn.uc.gamesdk.core.notice.login.NoticeDialog;
import cn.uc.gamesdk.core.notice.login.NoticeCtrl;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.common.GameParams;
import cn.uc.gamesdk.lib.config.LogConfig;
import cn.uc.gamesdk.lib.config.RemoteConfig;
import cn.uc.gamesdk.lib.db.AccountDb;
import cn.uc.gamesdk.lib.login.LoginParams;
import cn.uc.gamesdk.lib.model.notice.NoticeRecord;
import stubserver.AccountServices;
import stubserver.NoticeServices;
import stubserver.SdkServer;

/** The example game's part in the Login jobs: the login entry (issue 6) and the login notices (issue 13). */
final class LoginScenes {

    private static final int[] SCREENS = { 60, 61, 63, 64, 100, 105, 106, 107, 108, 7 };

    private LoginScenes() {
    }

    static void run(ExampleGame game, SdkServer server) throws Exception {
        SdkViewCtrl.getInstance().finish(false);
        GameConfig.gameParams = new GameParams();
        beforeLoginNotice(game, server);
        autoLogin(game, server);
        switchAccount(game, server);
        wrongCredential(game, server);
        randomPassword(game, server);
        afterLoginNoticeAndList(game, server);
    }

    /** Issue 13 job 1 and issue 6 job 1: the before-login notice, then the manual screen of a first login. */
    private static void beforeLoginNotice(ExampleGame game, SdkServer server) throws Exception {
        newRun();
        LogConfig.setForceManualLogin(true);
        server.setConfig("beforeLogin", "1");
        NoticeServices.setLoginNotice(server, "beforeLogin", "维护公告", text("今晚22点停服维护，请提前下线"));
        RemoteConfig.getInstance().reload();
        ExampleGame.print("login() with the before-login notice on");
        LoginFacade.login();
        Activity c = container(game);
        Dialog notice = noticeDialog();
        ExampleGame.print("notice shows: " + texts(notice.getWindow().getDecorView()));
        button(notice.getWindow().getDecorView()).performClick();
        ShadowLooper.idleMainLooper();
        ExampleGame.print("notice closed; container finished: " + c.isFinishing());
        closeScreen(container(game));
        server.setConfig("beforeLogin", null);
    }

    /** Issue 6 jobs 2 and 4: auto-login with the prompt and its countdown; login() again. */
    private static void autoLogin(ExampleGame game, SdkServer server) throws Exception {
        countdown(server, 1);
        earlierRun(server, "hero1", "hero123");
        LoginFacade.login();
        ShadowLooper.idleMainLooper();
        ExampleGame.print("prompt: " + prompt());
        waitFor(() -> GameConfig.loggedIn && !GameConfig.isLogining);
        ExampleGame.print("game signed in with sid " + GameConfig.sid + "; prompt: " + prompt());
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        ExampleGame.print("3 s later the prompt: " + prompt());
        String sid = GameConfig.sid;
        LoginFacade.login();
        ExampleGame.print("login() again: the old session dropped locally: " + !sid.equals(GameConfig.sid));
        LoginFacade.login();
        ExampleGame.print("login() while that one runs: refused (isLogining " + GameConfig.isLogining + ")");
        for (int i = 0; i < 200 && !GameConfig.loggedIn; i++) {
            Thread.sleep(50);
            ActivityController<SdkActivity> c = game.startRequestedContainer();
            if (c != null) {
                closeScreen(c.get());
                break;
            }
        }
    }

    /** Issue 6 job 3: "切换账号" during the countdown. */
    private static void switchAccount(ExampleGame game, SdkServer server) throws Exception {
        countdown(server, 5);
        earlierRun(server, "hero3", "hero123");
        LoginFacade.login();
        ShadowLooper.idleMainLooper();
        waitFor(() -> GameConfig.loggedIn);
        ExampleGame.print("prompt: " + prompt() + " -> tap 切换账号");
        for (TextView v : views(promptDialog())) {
            if (v instanceof Button) {
                v.performClick();
            }
        }
        Activity c = container(game);
        waitFor(() -> !GameConfig.loggedIn);
        ExampleGame.print("cancelled login: signed in " + GameConfig.loggedIn + ", sid '" + GameConfig.sid + "'");
        closeScreen(c);
    }

    /** Issue 6 job 2: the stored credential no longer matches the server. */
    private static void wrongCredential(ExampleGame game, SdkServer server) throws Exception {
        countdown(server, 0);
        earlierRun(server, "hero2", "hero123");
        AccountServices.addAccount(server, "hero2", "changed456");
        ExampleGame.print("password changed on another device; login()");
        LoginFacade.login();
        Activity c = container(game);
        ShadowLooper.idleMainLooper();
        ExampleGame.print("toast: " + ShadowToast.getTextOfLatestToast());
        closeScreen(c);
    }

    /** Issue 6 job 5: logins with a random password: a reminder past the small limit, forced past the large one. */
    private static void randomPassword(ExampleGame game, SdkServer server) throws Exception {
        GameConfig.isRandomPassword = true;
        GameConfig.isPasswordUpdateEnabled = true;
        LimitConfig.setEnabled(true);
        earlierRun(server, "hero5", "pw5678");
        LimitConfig.setSmallLimit(LogConfig.getLoginCount() + 1);
        LimitConfig.setLargeLimit(LogConfig.getLoginCount() + 3);
        for (int round = 0; round < 2; round++) {
            if (round == 1) {
                earlierRun(server, "hero6", "pw5678");
            }
            LoginFacade.login();
            Activity c = container(game);
            ExampleGame.print("login count " + LogConfig.getLoginCount() + " (limits " + LimitConfig.getSmallLimit()
                    + "/" + LimitConfig.getLargeLimit() + "): " + texts(c.getWindow().getDecorView()));
            closeScreen(c);
        }
        GameConfig.isRandomPassword = false;
        LimitConfig.setEnabled(false);
    }

    /** Issue 13 jobs 2-4: the after-login notice, closing it without callback, the notice list. */
    private static void afterLoginNoticeAndList(ExampleGame game, SdkServer server) throws Exception {
        NoticeServices.setLoginNotice(server, "afterLogin", "活动公告", text("新服今日10点开启"));
        LoginNoticeTask task = new LoginNoticeTask();
        task.setCallback(new Callback<Integer>() {
            @Override
            public void callback(Integer code, Integer type) {
                ExampleGame.print("notice " + type + " closed, the game goes on");
            }
        });
        task.start(502);
        container(game);
        ExampleGame.print("after login: " + texts(noticeDialog().getWindow().getDecorView()));
        NoticeCtrl.dismissNotice(false);
        ShadowLooper.idleMainLooper();
        ExampleGame.print("dismissNotice(false): showing " + ShadowDialog.getLatestDialog().isShowing());

        long now = System.currentTimeMillis();
        NoticeServices.addNotice(server, "n1", "版本1.2更新说明", now - 60000, now + 3600000);
        NoticeServices.addNotice(server, "n0", "上周的活动", now - 7200000, now - 3600000);
        List<NoticeRecord> list = NoticeCtrl.fetchNoticeList();
        for (NoticeRecord r : list) {
            ExampleGame.print("notice list: " + r.getMsgId() + " " + r.getContent());
        }
        String sid = GameConfig.sid;
        GameConfig.sid = "expired";
        ExampleGame.print("notice list with an expired session: " + NoticeCtrl.fetchNoticeList() + ", toast: "
                + ShadowToast.getTextOfLatestToast());
        GameConfig.sid = sid;
        SdkViewCtrl.getInstance().finish(false);
    }

    /** The game was closed after an account logged in with its password remembered; it starts again. */
    private static void earlierRun(SdkServer server, String account, String password) {
        AccountServices.addAccount(server, account, password);
        LoginParams p = new LoginParams();
        p.setLoginType(0);
        p.setAccount(account);
        p.setPassword(password);
        p.setRememberPassword(true);
        ExampleGame.print("earlier run: " + account + " logged in: " + LoginController.login(p).isSuccess());
        newRun();
    }

    private static void newRun() {
        RemoteConfig.getInstance().reload();
        GameConfig.loggedIn = false;
        GameConfig.isLogining = false;
        GameConfig.sid = "";
        GameConfig.defaultAccount = null;
        GameConfig.syncLoginState = false;
        AccountDb.closeAll();
    }

    private static void countdown(SdkServer server, int seconds) {
        GameConfig.gameParams.setFeatureSwitch(new GameParams.FeatureSwitch(seconds == 0));
        server.setConfig("autoLoginElapse", String.valueOf(seconds));
        RemoteConfig.getInstance().reload();
    }

    private static JSONArray text(String t) throws Exception {
        return new JSONArray().put(new JSONObject().put("itemType", "text").put("text", t));
    }

    /** The container the SDK asked for (or the one still open). */
    private static Activity container(ExampleGame game) throws Exception {
        for (int i = 0; i < 200; i++) {
            ActivityController<SdkActivity> c = game.startRequestedContainer();
            if (c != null) {
                return c.get();
            }
            Thread.sleep(30);
        }
        return SdkViewCtrl.getInstance().getActivity();
    }

    /** Waits for the notice dialog (its config is fetched on a worker thread). */
    private static Dialog noticeDialog() throws Exception {
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof NoticeDialog); i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
        return ShadowDialog.getLatestDialog();
    }

    /** Prints the login screen on show and closes it with the back key (the game gets "登录退出"). */
    private static void closeScreen(Activity a) {
        for (int type : SCREENS) {
            BaseLoginController ctrl = BaseWidgetCtrl.getController(type, a);
            if (ctrl != null && ctrl.getActivity() == a && ctrl.isWidgetShown()) {
                ExampleGame.print("the container shows login screen " + type);
            }
        }
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private static Dialog promptDialog() {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView()).matches("(正在|欢迎).*")) {
                found = d;
            }
        }
        return found;
    }

    private static String prompt() {
        Dialog d = promptDialog();
        return d == null ? "(none)" : texts(d.getWindow().getDecorView());
    }

    private static List<TextView> views(Dialog d) {
        List<TextView> out = new java.util.ArrayList<TextView>();
        collect(d.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<TextView> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add((TextView) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static String texts(View root) {
        List<TextView> out = new java.util.ArrayList<TextView>();
        collect(root, out);
        StringBuilder sb = new StringBuilder();
        for (TextView v : out) {
            if (v.getText().length() > 0) {
                sb.append(sb.length() > 0 ? " / " : "").append(v.getText());
            }
        }
        return sb.toString();
    }

    private static Button button(View root) {
        for (TextView v : views(root)) {
            if (v instanceof Button) {
                return (Button) v;
            }
        }
        return null;
    }

    private static List<TextView> views(View root) {
        List<TextView> out = new java.util.ArrayList<TextView>();
        collect(root, out);
        return out;
    }
}
