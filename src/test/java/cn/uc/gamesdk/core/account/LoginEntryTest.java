/*
 * Starts logins through LoginFacade.login() and checks which screen, prompt and result follow, on
 * Robolectric with the SdkServer from TestSdk. setUp resets the static GameConfig flags, registers
 * the login view controller and records two host events: event 0 carries the Intent for the SDK's
 * container activity, event 2 the login result as "code:msg". A screen is checked by launching
 * that Intent as SdkActivity and asking BaseWidgetCtrl for the controller of a screen type. The
 * auto-login prompt is read from the text views of the dialogs on screen, and the waiting loops
 * call idle between sleeps so work posted to the main looper runs.
 */
package cn.uc.gamesdk.core.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cn.uc.gamesdk.SdkActivity;
import cn.uc.gamesdk.TestSdk;
import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.account.settings.AccountSettings;
import cn.uc.gamesdk.core.account.widget.BaseWidgetCtrl;
import cn.uc.gamesdk.core.account.widget.controller.BaseLoginController;
import cn.uc.gamesdk.core.account.widget.controller.LoginViewCtrl;
import cn.uc.gamesdk.core.account.widget.controller.UpdatePasswordCtrl;
import cn.uc.gamesdk.core.loading.NoticeStats;
import cn.uc.gamesdk.core.prompt.auto.AutoPromptManager;
import cn.uc.gamesdk.core.view.ActivityTracker;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.common.GameParams;
import cn.uc.gamesdk.lib.db.AccountDb;
import cn.uc.gamesdk.lib.log.StatCache;
import cn.uc.gamesdk.lib.login.LoginParams;
import cn.uc.gamesdk.lib.util.security.RsaEncryptor;
import cn.uc.gamesdk.ui.login.BaseLoginView;
import cn.uc.gamesdk.ui.login.PhoneLoginSecondaryView;
import stubserver.AccountServices;
import stubserver.SdkServer;

/** LoginFacade.login(), auto-login with its prompt, the manual login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginEntryTest {

    private SdkServer server;
    /**
     * Intents from event 0, newest last; startContainer removes the one it opens.
     */
    private final List<Intent> containerRequests = new ArrayList<Intent>();
    /** Login results the game received, "code:msg". */
    private final List<String> results = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = TestSdk.start();
        // Static login state outlives a test, so databases, key and flags are reset before each
        // one.
        AccountDb.closeAll();
        RsaEncryptor.clearKey();
        GameConfig.isLogining = false;
        GameConfig.loggedIn = false;
        GameConfig.sid = "";
        GameConfig.defaultAccount = null;
        GameConfig.syncLoginState = false;
        GameConfig.hasServiceTicket = false;
        GameConfig.alphaEnabled = false;
        GameConfig.isRandomPassword = false;
        GameConfig.gameParams = new GameParams();
        // The limit switch is off, so only the random-password test, which turns it on, gets the
        // password dialog.
        AccountSettings.checkEnabled = true;
        LimitConfig.setEnabled(false);
        LoginViewCtrl.register();
        ActivityTracker.getInstance();
        Robolectric.buildActivity(Activity.class).setup();
        CoreDispatcher.getInstance().setSdkCallbackListener(new SdkCallbackListener<Object, Bundle>() {
            @Override
            public Object callback(int event, Bundle data) {
                // The login may call back from another thread while the test thread counts
                // results, so both sides lock the same list.
                synchronized (results) {
                    if (event == 0) {
                        containerRequests.add((Intent) data.getParcelable("intent"));
                    } else if (event == 2) {
                        results.add(data.getInt("code") + ":" + data.getString("msg"));
                    }
                }
                return null;
            }
        });
    }

    @After
    public void tearDown() {
        if (!containerRequests.isEmpty()) {
            startContainer();
        }
        SdkViewCtrl.getInstance().finish(false);
        AutoPromptManager.dismiss();
        NoticeStats.dismiss();
        // Stops an auto-login countdown still running, so it cannot fire into the next test.
        LoginFacade.cancelAutoLoginElapse();
        server.stop();
    }

    /** An earlier run: the account logged in with its password remembered; this run starts logged out. */
    private void earlierRun(String account, String password) {
        GameConfig.isLogining = false;
        AccountServices.addAccount(server, account, password);
        LoginParams p = new LoginParams();
        p.setLoginType(0);
        p.setAccount(account);
        p.setPassword(password);
        p.setRememberPassword(true);
        // Remember-password is on, so the account and its credential are saved for the auto-login
        // that follows.
        assertTrue(LoginController.login(p).isSuccess());
        // Only the local flags and databases are reset; the session this login opened on the
        // server stays open.
        GameConfig.loggedIn = false;
        GameConfig.sid = "";
        AccountDb.closeAll();
    }

    /**
     * Gives the device the telephony feature and a ready SIM, the case in which a new user is
     * offered the phone screen.
     */
    private static void smsDevice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
    }

    /**
     * The feature switch is turned off and the server gives the countdown length; with 1 second
     * the prompt reads "切换账号(1)".
     */
    private void countdown(int seconds) {
        GameConfig.gameParams.setFeatureSwitch(new GameParams.FeatureSwitch(false));
        server.setConfig("autoLoginElapse", String.valueOf(seconds));
    }

    /** Waits for the count-th success (code 0) the game receives. */
    private void await(int count) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 seconds; it returns without failing if fewer
        // successes came, and the last idle runs what the final success posted.
        for (int i = 0; i < 200 && successes() < count; i++) {
            TestSdk.idle();
            Thread.sleep(50);
        }
        TestSdk.idle();
    }

    private int successes() {
        int n = 0;
        synchronized (results) {
            for (String r : results) {
                // Only results with code 0 count: one "0:…" and one "-600:…" entry give 1.
                n += r.startsWith("0:") ? 1 : 0;
            }
        }
        return n;
    }

    private Activity startContainer() {
        // Idles first so a container request posted to the main looper is recorded before the list
        // is read.
        TestSdk.idle();
        assertFalse("the SDK asked for its container", containerRequests.isEmpty());
        Intent intent = containerRequests.remove(containerRequests.size() - 1);
        // Makes the Intent explicit for SdkActivity, then idles again so the screen's posted work
        // runs.
        intent.setClass(RuntimeEnvironment.getApplication(), SdkActivity.class);
        Activity a = Robolectric.buildActivity(SdkActivity.class, intent).setup().get();
        TestSdk.idle();
        return a;
    }

    private static boolean shown(int type, Activity container) {
        BaseLoginController c = BaseWidgetCtrl.getController(type, container);
        // True only when the controller of that type in the container is a LoginViewCtrl whose
        // view has been created.
        return c instanceof LoginViewCtrl && ((LoginViewCtrl) c).getLoginView() != null;
    }

    /** The texts and buttons of the dialogs on screen (the auto-login prompt among them). */
    private static List<TextView> promptViews() {
        List<TextView> views = new ArrayList<TextView>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dialogs that were shown and later dismissed are skipped.
            if (d.isShowing()) {
                collect(d.getWindow().getDecorView(), views);
            }
        }
        return views;
    }

    /**
     * Depth first: the view is added if it is a TextView, Buttons included, and its children are
     * visited only when it is a ViewGroup.
     */
    private static void collect(View v, List<TextView> out) {
        if (v instanceof TextView) {
            out.add((TextView) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static String promptText() {
        StringBuilder sb = new StringBuilder();
        for (TextView v : promptViews()) {
            // Each text is followed by '|', giving for example "正在登录：player1|切换账号(1)|".
            sb.append(v.getText()).append('|');
        }
        return sb.toString();
    }

    /**
     * Counts StatCache entries of a type equal to key; tests take the count before and after a
     * call, so only the difference matters.
     */
    private static int count(String type, String key) {
        int n = 0;
        for (String s : StatCache.get(type)) {
            n += s.equals(key) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void firstLoginOpensTheScreenOfTheServersLoginOrder() {
        smsDevice();
        // a new user with SMS gets the phone screen 106 unless the server's order puts UC first
        server.setConfig("loginOrder", "UC");
        LoginFacade.login();
        Activity container = startContainer();
        // With the UC order the account screen, type 60, opens instead.
        assertTrue("account screen 60", shown(60, container));
    }

    @Test
    public void registerLoginOrderOpensAQuickRegisterScreenThatBacksOut() throws Exception {
        smsDevice();
        Application app = RuntimeEnvironment.getApplication();
        // Without SEND_SMS the REGISTER order opens screen 200; with it, screen 201 with the
        // secondary phone view.
        shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS);
        server.setConfig("loginOrder", "REGISTER");
        LoginFacade.login();
        Activity container = startContainer();
        assertTrue("screen 200 without SMS permission", shown(200, container));
        // Backing out of the screen ends the login: the game gets -600 and isLogining is cleared,
        // so the next login() is accepted.
        container.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("[-600:登录退出]", results.toString());
        assertFalse(GameConfig.isLogining);

        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        LoginFacade.login();
        container = startContainer();
        assertTrue("screen 201 with SMS permission", shown(201, container));
        assertTrue(((LoginViewCtrl) BaseWidgetCtrl.getController(201, container)).getLoginView() instanceof PhoneLoginSecondaryView);
    }

    @Test
    public void anAccountSignedInOnTheScreenAutoLogsInNextTime() throws Exception {
        server.setConfig("loginOrder", "UC");
        AccountServices.addAccount(server, "player6", "secret6");
        LoginFacade.login();
        Activity container = startContainer();
        BaseLoginView view = ((LoginViewCtrl) BaseWidgetCtrl.getController(60, container)).getLoginView();
        view.accountField.inputEditText.setText("player6");
        // On screen 60 the field named smsCodeField takes the password.
        view.smsCodeField.inputEditText.setText("secret6");
        ArrayList<View> enter = new ArrayList<View>();
        // Finds the "进入游戏" button by its text.
        view.findViewsWithText(enter, "进入游戏", View.FIND_VIEWS_WITH_TEXT);
        enter.get(0).performClick();
        await(1);

        GameConfig.loggedIn = false; // the next start
        GameConfig.sid = "";
        AccountDb.closeAll();
        LoginFacade.login();
        await(2);
        assertEquals("player6", server.session(GameConfig.sid).account);
        // The second login used the saved credential without opening any screen.
        assertTrue("no login screen asked for", containerRequests.isEmpty());
    }

    @Test
    public void autoLoginShowsThePromptThenDeliversTheSid() throws Exception {
        countdown(1);
        earlierRun("player1", "secret1");
        LoginFacade.login();
        // Runs the posted work that shows the prompt.
        TestSdk.idle();
        assertTrue(promptText(), promptText().contains("正在登录：player1"));
        assertTrue(promptText(), promptText().contains("切换账号(1)"));
        await(1);
        assertEquals(1, successes());
        assertTrue(GameConfig.loggedIn);
        assertNotNull(server.session(GameConfig.sid));
        assertEquals("player1", server.session(GameConfig.sid).account);
        // After the success the prompt switches to the welcome text.
        assertTrue(promptText(), promptText().contains("欢迎回来，player1"));
    }

    @Test
    public void wrongStoredCredentialFallsBackToTheManualScreenWithTheMessage() throws Exception {
        earlierRun("player2", "secret2");
        // Adding player2 again with another password leaves the saved credential wrong.
        AccountServices.addAccount(server, "player2", "changed2");
        LoginFacade.login();
        // Waits up to about 10 seconds for the manual screen's container request.
        for (int i = 0; i < 200 && containerRequests.isEmpty(); i++) {
            Thread.sleep(50);
            TestSdk.idle();
        }
        assertEquals("账号或密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        Activity container = startContainer();
        assertTrue(shown(60, container));
        // The failed account is carried over to pre-fill the manual screen, and the game gets no
        // result.
        assertEquals("player2", GameConfig.defaultAccount);
        assertTrue(results.isEmpty());
    }

    @Test
    public void switchAccountDuringTheCountdownCancelsTheLogin() throws Exception {
        // A 5-second countdown leaves time to press the switch button.
        countdown(5);
        earlierRun("player3", "secret3");
        LoginFacade.login();
        TestSdk.idle();
        // Waits up to about 5 seconds for the SDK-side login, so the switch is pressed after it
        // has succeeded and loggedIn must then be cleared.
        for (int i = 0; i < 200 && !GameConfig.loggedIn; i++) {
            Thread.sleep(25);
        }
        Button switchButton = null;
        for (TextView v : promptViews()) {
            // Keeps the last Button among the dialog views, the switch-account button of the
            // prompt.
            switchButton = v instanceof Button ? (Button) v : switchButton;
        }
        assertNotNull(switchButton);
        switchButton.performClick();
        Activity container = startContainer();
        for (int i = 0; i < 100 && GameConfig.loggedIn; i++) {
            Thread.sleep(25);
        }
        // The extra 200 ms lets any late success arrive before results is checked for being empty.
        Thread.sleep(200);
        assertTrue("no success for the cancelled login", results.isEmpty());
        assertFalse(GameConfig.loggedIn);
        assertEquals("", GameConfig.sid);
        assertTrue("the manual screen", shown(60, container));
        assertFalse(promptText().contains("正在登录"));
    }

    @Test
    public void loginAgainStartsAnewAfterAFinishedLoginAndIsRefusedWhileOneRuns() throws Exception {
        earlierRun("player4", "secret4");
        LoginFacade.login();
        await(1);
        String firstSid = GameConfig.sid;
        assertNotNull(server.session(firstSid));

        // Counts taken before the calls, so only the increments are compared.
        int calls = count("action", "LW_CALL_LOGIN");
        int refused = count("action", "LW_IS_IN_LOGINING");
        // Accepted after a finished login: LW_CALL_LOGIN rises by one and the old sid is dropped
        // locally.
        LoginFacade.login();
        assertEquals("the finished login does not block a new one", calls + 1, count("action", "LW_CALL_LOGIN"));
        assertNotEquals("logged out locally", firstSid, GameConfig.sid);
        // Called at once while that login runs: LW_IS_IN_LOGINING rises by one and LW_CALL_LOGIN
        // does not.
        LoginFacade.login();
        assertEquals("a call while one runs is refused", refused + 1, count("action", "LW_IS_IN_LOGINING"));
        assertEquals(calls + 1, count("action", "LW_CALL_LOGIN"));
    }

    @Test
    public void randomPasswordRemindsAfterTheSmallLimitAndForcesPastTheLargeOne() throws Exception {
        earlierRun("player5", "secret5");
        GameConfig.isRandomPassword = true;
        GameConfig.isPasswordUpdateEnabled = true;
        LimitConfig.setEnabled(true);
        int logins = cn.uc.gamesdk.lib.config.LogConfig.getLoginCount();
        // Limits set relative to the logins so far; with 4 logins the small limit is 5 and the
        // large 7.
        LimitConfig.setSmallLimit(logins + 1);
        LimitConfig.setLargeLimit(logins + 3);
        int calls = count("action", "LW_CHANGEPASSWORD_CALL");

        LoginFacade.login();
        awaitCount("LW_CHANGEPASSWORD_CALL", calls + 1);
        assertFalse("reminded, not forced", exhausted());
        // While the dialog is up the game gets no result.
        assertTrue("the game waits for the password dialog", results.isEmpty());

        earlierRun("player5", "secret5");
        LoginFacade.login();
        awaitCount("LW_CHANGEPASSWORD_CALL", calls + 2);
        assertTrue("forced past the large limit", exhausted());

        earlierRun("player5", "secret5");
        LimitConfig.setEnabled(false);
        // With the switch off the dialog count stays at calls + 2 and the game gets its success.
        LoginFacade.login();
        await(1);
        assertEquals("the switch off: no dialog, the login completes", calls + 2, count("action", "LW_CHANGEPASSWORD_CALL"));
    }

    private void awaitCount(String action, int n) throws InterruptedException {
        // Polls up to about 10 seconds, then asserts the exact count, so an extra call also fails.
        for (int i = 0; i < 200 && count("action", action) < n; i++) {
            Thread.sleep(50);
            TestSdk.idle();
        }
        assertEquals(n, count("action", action));
    }

    private static boolean exhausted() throws Exception {
        // A private static field, read by reflection; getBoolean(null) works because it is static.
        Field f = UpdatePasswordCtrl.class.getDeclaredField("randomPasswordExhausted");
        f.setAccessible(true);
        return f.getBoolean(null);
    }
}
