import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import cn.uc.gamesdk.SdkActivity;
import cn.uc.gamesdk.core.account.LoginController;
import cn.uc.gamesdk.core.account.RegisterCtrl;
import cn.uc.gamesdk.core.account.widget.controller.LoginResultListener;
import cn.uc.gamesdk.core.account.widget.controller.WidgetRequest;
import cn.uc.gamesdk.core.dispatch.ExitDispatcher;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.lib.account.RegisterParams;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.config.RemoteConfig;
import cn.uc.gamesdk.lib.login.LoginParams;
import cn.uc.gamesdk.lib.net.ApiResult;
import stubserver.AccountServices;
import stubserver.SdkServer;

/** The example game's part in the Account jobs (issue 5): login, registration, password, SMS, session, alpha. */
final class AccountScenes {

    private AccountScenes() {
    }

    static void run(ExampleGame game, SdkServer server) throws Exception {
        accountLogin(server);
        registration();
        passwordChange();
        smsLogin(server);
        session(game, server);
        alphaAndGameAccount(game, server);
    }

    /** Job 1: account + password login through the login widget's request. */
    private static void accountLogin(SdkServer server) throws Exception {
        AccountServices.addAccount(server, "player1", "pass123");
        widgetLogin(account("player1", "wrong"));
        widgetLogin(account("player1", "pass123"));
        ExampleGame.print("signed in: ucid " + GameConfig.ucid + ", sid " + GameConfig.sid + ", history has player1: "
                + (LoginController.findLocalAccountRecord("player1") != null));
        String saved = LoginController.getSavedPassword("player1", 0);
        print("second login with the saved credential", LoginController.loginByAccount("player1", saved));
    }

    /** Job 2: registration, then the new account is signed in. */
    private static void registration() throws Exception {
        ApiResult suggestion = RegisterCtrl.suggestRegister();
        String name = suggestion.getData().getString("account");
        ExampleGame.print("suggested account name: " + name);
        Waiter w = new Waiter("register " + name);
        WidgetRequest.register(new RegisterParams(name, "pass456", true), w);
        w.await();
        ExampleGame.print("signed in after registering: " + GameConfig.loggedIn + ", ucid " + GameConfig.ucid
                + ", history has " + name + ": " + (LoginController.findLocalAccountRecord(name) != null));
        Waiter again = new Waiter("register " + name + " again");
        WidgetRequest.register(new RegisterParams(name, "pass789", true), again);
        again.await();
    }

    /** Job 3: password change of the signed-in account. */
    private static void passwordChange() throws Exception {
        widgetLogin(account("player1", "pass123"));
        Waiter w = new Waiter("change password of player1");
        WidgetRequest.changePassword("player1", "newpass1", w);
        w.await();
        print("login with the old password", LoginController.login(account("player1", "pass123")));
        print("login with the new password", LoginController.login(account("player1", "newpass1")));
        print("login with the saved credential",
                LoginController.loginByAccount("player1", LoginController.getSavedPassword("player1", 0)));
    }

    /** Job 4: SMS code and phone login, then the ticket login. */
    private static void smsLogin(SdkServer server) {
        String mobile = "13912345678";
        print("send SMS code to " + mobile, LoginController.sendSmsCode(mobile, null));
        String code = AccountServices.smsCode(server, mobile);
        ExampleGame.print("the phone receives code " + code);
        LoginParams p = new LoginParams();
        p.setLoginType(3);
        p.setAccount(mobile);
        p.setSmsCode("000000".equals(code) ? "999999" : "000000");
        print("phone login with a wrong code", LoginController.login(p));
        p.setSmsCode(code);
        print("phone login with code " + code, LoginController.login(p));
        LoginParams t = new LoginParams();
        t.setLoginType(3);
        t.setAccount(mobile);
        t.setTicket(LoginController.getSavedPassword(mobile, 3));
        print("ticket login with the ticket returned", LoginController.login(t));
    }

    /** Job 5: the session is renewed, an invalid sid signs in silently again, then logout. */
    private static void session(ExampleGame game, SdkServer server) throws Exception {
        int seconds = server.sessionSeconds;
        server.sessionSeconds = 900; // a session that is always near its end: renewed at each minute's check
        LoginController.login(account("player1", "newpass1"));
        String sid = GameConfig.sid;
        ExampleGame.print("signed in with sid " + sid + "; waiting for the session check");
        waitForNewSid(sid);
        ExampleGame.print("sid renewed by ucid.user.refreshLogin: " + GameConfig.sid + ", old one valid: "
                + (server.session(sid) != null));
        sid = GameConfig.sid;
        server.closeSession(sid);
        ExampleGame.print("the server drops sid " + sid + "; waiting for the session check");
        waitForNewSid(sid);
        ExampleGame.print("signed in again silently: sid " + GameConfig.sid + " of "
                + server.session(GameConfig.sid).account);
        server.sessionSeconds = seconds;

        GameConfig.displayLogin = true; // the game server is open (as a login result tells LoginFacade)
        LoginController.cancelLogin(true);
        ExampleGame.print("after cancelLogin(true): signed in " + GameConfig.loggedIn + ", ucid " + GameConfig.ucid);
        LoginController.login(account("player1", "newpass1"));
        LoginController.cancelLogin(false);
        ExampleGame.print("after cancelLogin(false): signed in " + GameConfig.loggedIn + ", sid '" + GameConfig.sid + "'");
        LoginController.switchToManualLogin();
        ActivityController<SdkActivity> container = game.startRequestedContainer();
        ExampleGame.print("switchToManualLogin: the login screen's container started: " + (container != null));
        if (container != null) {
            // the player closes the login screen
            container.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            ShadowLooper.idleMainLooper();
            ExampleGame.print("login screen closed, still logging in: " + GameConfig.isLogining);
        }
        SdkViewCtrl.getInstance().finish(false);
        ShadowLooper.idleMainLooper();
    }

    /** Job 6: alpha code, alpha and server-closed pages, the game's own account. */
    private static void alphaAndGameAccount(ExampleGame game, SdkServer server) throws Exception {
        LoginController.login(account("player1", "newpass1"));
        AccountServices.addAlphaCode(server, "ALPHA-2024");
        ExampleGame.print("alpha code WRONG-1 accepted: " + LoginController.verifyAlphaCode("WRONG-1"));
        ExampleGame.print("alpha code ALPHA-2024 accepted: " + LoginController.verifyAlphaCode("ALPHA-2024"));
        server.setConfig("business_map", "{\"alpha_code\": \"" + server.url() + "/pages/alpha\", \"game_not_open\": \""
                + server.url() + "/pages/closed\"}");
        RemoteConfig.getInstance().reload();
        LoginController.enableAlphaTest();
        showPage(game, "enableAlphaTest");
        LoginController.notifyServerClose();
        showPage(game, "notifyServerClose");
        ExampleGame.print("server closed: signed in " + GameConfig.loggedIn);
        GameConfig.hasServiceTicket = false;
        GameConfig.displayLogin = true;

        LoginParams g = new LoginParams();
        g.setLoginType(1);
        g.setAccount("hero");
        g.setPassword("heropass");
        print("the game's own account hero", LoginController.login(g));
        ExampleGame.print("signed in as " + GameConfig.nickName + ", ucid " + GameConfig.ucid);
        LoginController.cancelRefreshTimer();
    }

    private static void showPage(ExampleGame game, String step) {
        ActivityController<SdkActivity> container = game.startRequestedContainer();
        WebView web = container != null ? find(container.get().getWindow().getDecorView(), WebView.class) : null;
        ExampleGame.print(step + ": page shown: " + (web != null ? Shadows.shadowOf(web).getLastLoadedUrl() : "none"));
        SdkViewCtrl.getInstance().finish(false);
        ShadowLooper.idleMainLooper();
    }

    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    private static void waitForNewSid(String sid) throws InterruptedException {
        for (int i = 0; i < 90 && sid.equals(GameConfig.sid); i++) {
            Thread.sleep(1000);
        }
    }

    private static LoginParams account(String account, String password) {
        LoginParams p = new LoginParams();
        p.setLoginType(0);
        p.setAccount(account);
        p.setPassword(password);
        p.setRememberPassword(true);
        return p;
    }

    /** The login screen's part: its request, then on success it hands the result to the game. */
    private static void widgetLogin(LoginParams p) throws Exception {
        Waiter w = new Waiter("login " + p.getAccount() + "/" + p.getPassword());
        WidgetRequest.login(p, w);
        w.await();
        if (w.result != null && w.result.isSuccess()) {
            ExitDispatcher.put(0, w.result.getMessage());
            ExitDispatcher.dispatch();
        }
    }

    private static void print(String what, ApiResult r) {
        ExampleGame.print(what + ": " + (r.isSuccess() ? "ok" : "failed " + r.getCode() + " " + r.getMessage()));
    }

    /** The game's listener of a login-widget request, which answers on the request's own thread. */
    private static final class Waiter implements LoginResultListener {
        private final String what;
        private final CountDownLatch done = new CountDownLatch(1);
        ApiResult result;

        Waiter(String what) {
            this.what = what;
        }

        public void onSuccess(ApiResult r, LoginParams p) {
            result = r;
            ExampleGame.print(what + ": ok" + (p != null ? " (" + p.getAccount() + ")" : ""));
            done.countDown();
        }

        public void onFailure(ApiResult r, LoginParams p) {
            result = r;
            ExampleGame.print(what + ": failed " + (r != null ? r.getCode() + " " + r.getMessage() : ""));
            done.countDown();
        }

        public void onResult(ApiResult r) {
        }

        void await() throws InterruptedException {
            done.await(30, TimeUnit.SECONDS);
        }
    }
}
