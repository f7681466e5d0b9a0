import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.uc.gamesdk.SdkActivity;
import cn.uc.gamesdk.core.account.LoginController;
import cn.uc.gamesdk.core.account.LoginFacade;
import cn.uc.gamesdk.core.account.widget.BaseWidgetCtrl;
import cn.uc.gamesdk.core.account.widget.controller.BaseLoginController;
import cn.uc.gamesdk.core.account.widget.controller.LoginResultListener;
import cn.uc.gamesdk.core.account.widget.controller.UpdatePasswordCtrl;
import cn.uc.gamesdk.core.platform.StatisticsReporter;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.config.LogConfig;
import cn.uc.gamesdk.lib.login.LoginParams;
import cn.uc.gamesdk.lib.net.ApiResult;
import stubserver.AccountServices;
import stubserver.SdkServer;

/** The example game's part in the Screen jobs: the login screens (issue 7) and the change-password dialog (issue 8). */
final class ScreenScenes {

    private static final int[] SCREENS = { 60, 61, 63, 64, 100, 105, 106, 107, 108, 7 };

    private ScreenScenes() {
    }

    static void run(ExampleGame game, SdkServer server) throws Exception {
        accountScreen(game, server);
        phoneScreen(game, server);
        String[] registered = quickRegisterAndSwitching(game);
        variants(game);
        changePassword(game, server, registered[0], registered[1]);
    }

    /** Issue 7 job 1: login() with no remembered account opens the account screen; the player signs in. */
    private static void accountScreen(ExampleGame game, SdkServer server) throws Exception {
        AccountServices.addAccount(server, "player7", "pass777");
        GameConfig.loggedIn = false;
        GameConfig.isLogining = false;
        GameConfig.defaultAccount = null;
        LogConfig.setForceManualLogin(true);
        ExampleGame.print("login() with nothing remembered");
        LoginFacade.login();
        Shown shown = screen(game);
        View screen = shown.view();
        type(screen, "请输入账号", "");
        ShadowToast.reset();
        tap(screen, "进入游戏");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        ExampleGame.print("empty account -> toast: " + ShadowToast.getTextOfLatestToast());
        type(screen, "请输入账号", "player7");
        type(screen, "请输入密码", "pass777");
        tap(screen, "进入游戏");
        waitFor(() -> !shown.ctrl.isWidgetShown());
        ExampleGame.print("signed in as " + server.session(GameConfig.sid).account + "; screen closed");
    }

    /** Issue 7 job 2: the phone screen: get a code, a wrong code, then the right one. */
    private static void phoneScreen(ExampleGame game, SdkServer server) throws Exception {
        String phone = "13700000007";
        Shown shown = open(game, 106);
        View screen = shown.view();
        type(screen, "请输入手机号", phone);
        ShadowToast.reset();
        tap(screen, "获取验证码");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        String code = AccountServices.smsCode(server, phone);
        ExampleGame.print("the phone receives code " + code);
        type(screen, "请输入验证码", "000000".equals(code) ? "111111" : "000000");
        ShadowToast.reset();
        tap(screen, "进入游戏");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        ExampleGame.print("wrong code -> toast: " + ShadowToast.getTextOfLatestToast());
        type(screen, "请输入验证码", code);
        tap(screen, "进入游戏");
        waitFor(() -> !shown.ctrl.isWidgetShown());
        ExampleGame.print("signed in as " + server.session(GameConfig.sid).account + "; screen closed");
    }

    /** Issue 7 job 3: the one-key button switches screens both ways; quick register makes an account. */
    private static String[] quickRegisterAndSwitching(ExampleGame game) throws Exception {
        Shown shown = open(game, 105);
        View screen = shown.view();
        tap(screen, "一键登录\n免密码，验证码登录");
        screen = shown.view();
        ExampleGame.print("one-key screen: " + texts(screen));
        tap(screen, "手机号快速登录\n免密码，验证码登录");
        screen = shown.view();
        ExampleGame.print("back: " + texts(screen));
        ShadowToast.reset();
        tap(screen, "快速注册");
        waitFor(() -> !shown.ctrl.isWidgetShown());
        String toast = ShadowToast.getTextOfLatestToast();
        ExampleGame.print("quick register -> toast: " + toast);
        return new String[] { toast.substring(toast.indexOf("账号：") + 3, toast.indexOf("，密码")),
                toast.substring(toast.indexOf("密码：") + 3) };
    }

    /** Issue 7 job 4: each variant with the texts of its config. */
    private static void variants(ExampleGame game) throws Exception {
        for (int type : new int[] { 60, 100, 105, 106, 107, 108 }) {
            open(game, type);
            back();
        }
    }

    /** Issue 8 jobs 1-3 on the account that quick register gave a random password. */
    private static void changePassword(ExampleGame game, SdkServer server, String account, String password)
            throws Exception {
        LoginParams login = new LoginParams();
        login.setAccount(account);
        login.setPassword(password);
        ExampleGame.print("next run: " + account + " logs in with its random password: "
                + LoginController.login(login).isSuccess());
        UpdatePasswordCtrl.setLoginResultListener(new LoginResultListener() {
            public void onSuccess(ApiResult r, LoginParams p) {
                ExampleGame.print("the dialog tells the login flow: go on");
            }

            public void onFailure(ApiResult r, LoginParams p) {
                ExampleGame.print("the dialog tells the login flow: change failed (" + (r != null ? r.getMessage() : null) + ")");
            }

            public void onResult(ApiResult r) {
            }
        });
        UpdatePasswordCtrl.setRandomPasswordExhausted(true);
        Shown shown = open(game, 7);
        View dialog = shown.view();
        tap(dialog, "关闭");
        ExampleGame.print("close with random logins used up -> toast: " + ShadowToast.getTextOfLatestToast()
                + "; still shown: " + shown.ctrl.isWidgetShown());
        type(dialog, "请输入 6~20 位新密码", "abc");
        tap(dialog, "确定");
        ExampleGame.print("new password abc -> toast: " + ShadowToast.getTextOfLatestToast());
        type(dialog, "请输入 6~20 位新密码", "mypass2024");
        ShadowToast.reset();
        tap(dialog, "确定");
        waitFor(() -> !shown.ctrl.isWidgetShown());
        ExampleGame.print("mypass2024 -> toast: " + ShadowToast.getTextOfLatestToast() + "; server has "
                + AccountServices.password(server, account) + " for " + account);
        LoginParams next = new LoginParams();
        next.setAccount(account);
        next.setPassword("mypass2024");
        ExampleGame.print("login with mypass2024: " + LoginController.login(next).isSuccess());

        UpdatePasswordCtrl.setRandomPasswordExhausted(false);
        Shown again = open(game, 7);
        tap(again.view(), "关闭");
        ExampleGame.print("close while random logins remain: shown " + again.ctrl.isWidgetShown());
    }

    /** Opens a login screen of a type as LoginFacade.switchToManualLogin does. */
    private static Shown open(ExampleGame game, int type) throws Exception {
        StatisticsReporter.showWidget(type);
        return screen(game);
    }

    private static Activity activity;

    private static Shown screen(ExampleGame game) throws Exception {
        ActivityController<SdkActivity> c = null;
        for (int i = 0; i < 30 && c == null; i++) {
            Thread.sleep(30);
            c = game.startRequestedContainer();
        }
        if (c != null) {
            activity = c.get();
        }
        Shown s = shown(activity);
        ExampleGame.print("the container shows screen " + s.type + ": " + texts(s.view()));
        return s;
    }

    private static final class Shown {
        int type;
        BaseLoginController ctrl;

        View view() {
            ShadowLooper.idleMainLooper();
            return ctrl.getActivity().findViewById(android.R.id.content);
        }
    }

    private static Shown shown(Activity a) {
        Shown s = new Shown();
        for (int type : SCREENS) {
            BaseLoginController ctrl = BaseWidgetCtrl.getController(type, a);
            if (ctrl != null && ctrl.getActivity() == a && ctrl.isWidgetShown()) {
                s.type = type;
                s.ctrl = ctrl;
            }
        }
        return s;
    }

    private static void back() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    private static void type(View root, String hint, String text) {
        for (TextView v : views(root)) {
            if (v instanceof EditText && hint.equals(String.valueOf(v.getHint()))) {
                ExampleGame.print("type \"" + text + "\" into " + hint);
                v.setText(text);
                return;
            }
        }
        throw new IllegalStateException("no input " + hint);
    }

    private static void tap(View root, String text) {
        for (TextView v : views(root)) {
            if (!(v instanceof EditText) && text.equals(v.getText().toString())) {
                ExampleGame.print("tap " + text.replace('\n', ' '));
                v.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new IllegalStateException("no button " + text);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private static List<TextView> views(View root) {
        List<TextView> out = new ArrayList<TextView>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<TextView> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.add((TextView) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        for (TextView v : views(root)) {
            CharSequence t = v.getText().length() > 0 ? v.getText() : v.getHint();
            if (t != null && t.length() > 0) {
                sb.append(sb.length() > 0 ? " / " : "").append(t.toString().replace('\n', ' '));
            }
        }
        return sb.toString();
    }
}
