/*
 * Tests the login screens both end to end and one view at a time. open() shows a login view type
 * through PageNavigator, starts SdkActivity from the intent raised as host event 0, and returns
 * that type's LoginViewCtrl. The flow tests type into fields, click buttons and poll until a toast
 * appears or the widget closes, then check the stub server's session. The view tests build single
 * views with a recording EventDispatcher and compare their visible texts and the event ids their
 * buttons send. setUp collects event-0 bundles and event-2 result codes, and tearDown finishes the
 * container and stops the server.
 */
package cn.uc.gamesdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.uc.gamesdk.SdkActivity;
import cn.uc.gamesdk.TestSdk;
import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.account.widget.BaseWidgetCtrl;
import cn.uc.gamesdk.core.account.widget.controller.LoginViewCtrl;
import cn.uc.gamesdk.core.platform.PageNavigator;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.lib.collection.DataBundle;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.event.EventDispatcher;
import cn.uc.gamesdk.lib.log.StatCache;
import cn.uc.gamesdk.lib.log.StatConst;
import stubserver.AccountServices;
import stubserver.SdkServer;

/** The login screens, their config and their controller. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    private SdkServer server;
    private final List<Bundle> hostEvents = new ArrayList<Bundle>();
    /**
     * Codes from host event 2; each successful login test expects a 0 among them.
     */
    private final List<Integer> results = new ArrayList<Integer>();
    /**
     * Event ids the recording dispatcher received, in the order they were sent.
     */
    private final List<Integer> events = new ArrayList<Integer>();
    private ActivityController<SdkActivity> container;

    @Before
    public void setUp() throws Exception {
        server = TestSdk.start();
        CoreDispatcher.getInstance().setSdkCallbackListener(new SdkCallbackListener<Object, Bundle>() {
            @Override
            public Object callback(int event, Bundle data) {
                if (event == 0) {
                    hostEvents.add(data);
                } else if (event == 2) {
                    results.add(data.getInt("code"));
                }
                return null;
            }
        });
    }

    @After
    public void tearDown() {
        SdkViewCtrl.getInstance().finish(false);
        server.stop();
    }

    /** Shows the screen of a login view type as LoginFacade does, with the container the game starts. */
    private LoginViewCtrl open(int type) {
        PageNavigator.showWidget(type);
        TestSdk.idle();
        Intent intent = hostEvents.get(hostEvents.size() - 1).getParcelable("intent");
        intent.setClass(RuntimeEnvironment.getApplication(), SdkActivity.class);
        container = Robolectric.buildActivity(SdkActivity.class, intent).setup();
        TestSdk.idle();
        // The controller is looked up by view type, with null passed in place of an activity.
        return (LoginViewCtrl) BaseWidgetCtrl.getController(type, null);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls for up to 15 seconds, sleeping 20 ms and then calling TestSdk.idle between checks,
        // and fails with "timed out" once the deadline passes.
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            TestSdk.idle();
        }
    }

    private static Callable<Boolean> toast() {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Counts as done once any toast has been shown, so tests call ShadowToast.reset
                // first when an earlier toast must not count.
                return ShadowToast.getTextOfLatestToast() != null;
            }
        };
    }

    private static Callable<Boolean> closed(final LoginViewCtrl ctrl) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return !ctrl.isWidgetShown();
            }
        };
    }

    /** A view built with a dispatcher that records the ids it is sent. */
    private EventDispatcher recorder() {
        return new EventDispatcher(new EventDispatcher.EventHandler() {
            @Override
            public boolean handleEvent(int id, DataBundle data) {
                events.add(id);
                // Records each id and reports the event as handled.
                return true;
            }
        });
    }

    private static String text(TextView v) {
        // Returns null for a view that is not visible, so a text assertion also checks visibility.
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
    }

    @Test
    public void accountScreenLogsInClosesTheContainerAndTellsTheGame() throws Exception {
        AccountServices.addAccount(server, "alice", "secret1");
        LoginViewCtrl ctrl = open(60);
        BaseLoginView view = ctrl.getLoginView();
        assertTrue(view instanceof FallbackLoginView);

        // Submitting with empty fields must fail with the wrong-credentials toast and leave the
        // screen open.
        view.actionButton.performClick();
        waitFor(toast());
        assertEquals("账号或密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertTrue(ctrl.isWidgetShown());
        assertFalse(GameConfig.isLogining); // a failed login does not block the next LoginFacade.login()

        view.accountField.inputEditText.setText("alice");
        // On this account screen the second field, named smsCodeField, holds the password.
        view.smsCodeField.inputEditText.setText("secret1");
        view.actionButton.performClick();
        waitFor(closed(ctrl));
        // The server session for the new sid must belong to the account that just logged in.
        assertEquals("alice", server.session(GameConfig.sid).account);
        assertTrue(container.get().isFinishing());
        assertTrue(results.contains(0));
    }

    @Test
    public void phoneScreenLogsInWithTheSmsCodeTheServerSent() throws Exception {
        final String phone = "13800000001";
        LoginViewCtrl ctrl = open(106);
        PhoneLoginView view = (PhoneLoginView) ctrl.getLoginView();
        view.accountField.inputEditText.setText(phone);
        ShadowToast.reset();
        view.smsCodeField.rightButton.performClick();
        waitFor(toast());
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());

        // Picks a code that differs from the one the server sent, so this first try is refused: if
        // the server sent 000000 the test types 111111, otherwise it types 000000.
        view.smsCodeField.inputEditText.setText("000000".equals(AccountServices.smsCode(server, phone)) ? "111111" : "000000");
        ShadowToast.reset();
        view.actionButton.performClick();
        waitFor(toast());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        view.smsCodeField.inputEditText.setText(AccountServices.smsCode(server, phone));
        view.actionButton.performClick();
        waitFor(closed(ctrl));
        assertEquals(phone, server.session(GameConfig.sid).account);
    }

    @Test
    public void quickRegisterCreatesAnAccountAndLogsIn() throws Exception {
        LoginViewCtrl ctrl = open(100);
        // On type 100 the bottom-right text starts quick registration, which must log in and close
        // the screen by itself.
        ctrl.getLoginView().rightBottomText.performClick();
        waitFor(closed(ctrl));
        String account = server.session(GameConfig.sid).account;
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("注册成功，账号：" + account + "，密码："));
        // The password shown after the last full-width colon in the toast must equal the one the
        // server stored for the new account.
        assertEquals(toast.substring(toast.lastIndexOf('：') + 1), AccountServices.password(server, account));
        assertTrue(results.contains(0));
    }

    @Test
    public void secondaryAndOneKeyButtonsSwitchScreens() {
        LoginViewCtrl ctrl = open(105);
        // Starting from type 105, the secondary button must lead to the one-key view, whose action
        // button leads to the secondary phone view.
        ctrl.getLoginView().secondaryButton.performClick();
        TestSdk.idle();
        assertTrue(ctrl.getLoginView() instanceof OneKeyLoginView);
        ctrl.getLoginView().actionButton.performClick();
        TestSdk.idle();
        assertTrue(ctrl.getLoginView() instanceof PhoneLoginSecondaryView);
        ctrl.getLoginView().secondaryButton.performClick();
        TestSdk.idle();
        Application app = RuntimeEnvironment.getApplication();
        // With phone permissions granted and a line number set, the one-key button must open the
        // phone view with the number filled in: +8613800000002 becomes 13800000002.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+8613800000002");
        ctrl.getLoginView().oneKeyButton.performClick();
        TestSdk.idle();
        assertTrue(ctrl.getLoginView() instanceof PhoneLoginSecondaryView);
        assertEquals("13800000002", ctrl.getLoginView().accountField.inputEditText.getText().toString());
    }

    @Test
    public void oneKeyViewSendsOneKeyLicenceAndSwitchEvents() {
        OneKeyLoginView view = new OneKeyLoginView(RuntimeEnvironment.getApplication(), recorder());
        assertEquals("一键登录", text(view.hintText));
        assertEquals("手机号快速登录\n免密码，验证码登录", text(view.actionButton));
        assertEquals("用户协议", text(view.rightBottomText));
        assertEquals("已有账号", text(view.leftBottomText));
        assertEquals(View.GONE, view.accountField.getVisibility());
        assertEquals(View.GONE, view.smsCodeField.getVisibility());
        view.oneKeyButton.performClick();
        view.rightBottomText.performClick();
        view.actionButton.performClick();
        // The clicks go one-key button, bottom-right text, then action button, and the ids must
        // arrive in that same order.
        assertEquals("[34, 95, 97]", events.toString());
    }

    @Test
    public void eachVariantShowsTheTextsOfItsConfig() {
        PhoneLoginView phone = new PhoneLoginSecondaryView(RuntimeEnvironment.getApplication(), recorder());
        assertEquals("| 手机号登录  未注册的手机号将自动注册", text(phone.hintText));
        assertEquals("请输入手机号", phone.accountField.inputEditText.getHint().toString());
        assertEquals("请输入验证码", phone.smsCodeField.inputEditText.getHint().toString());
        assertEquals("获取验证码", text(phone.smsCodeField.rightButton));
        assertEquals(View.GONE, phone.accountField.labelView.getVisibility());
        assertEquals("进入游戏", text(phone.actionButton));
        assertEquals("一键登录\n免密码，验证码登录", text(phone.secondaryButton));
        assertEquals("快速注册", text(phone.rightBottomText));

        PhoneLoginView buttons = new PhoneLoginWithButtonsView(RuntimeEnvironment.getApplication(), recorder());
        assertEquals("一键登录\n免密码，验证码登录", text(buttons.secondaryButton));
        // This variant has no bottom-right text view at all, so the field is null rather than
        // hidden.
        assertEquals(null, buttons.rightBottomText);

        FallbackLoginView account = new FallbackLoginView(RuntimeEnvironment.getApplication(), recorder());
        assertEquals("账号登录", text(account.hintText));
        assertEquals("账号", text(account.accountField.labelView));
        assertEquals("密码", text(account.smsCodeField.labelView));
        assertEquals(View.GONE, account.smsCodeField.rightButton.getVisibility());
        assertEquals("一键登录\n免密码，验证码登录", text(account.secondaryButton));
        // Account-screen clicks: the account field's right button, then the secondary button, then
        // the action button.
        account.accountField.rightButton.performClick();
        account.secondaryButton.performClick();
        account.actionButton.performClick();
        assertEquals("[96, 97, 25]", events.toString());
    }

    @Test
    public void aTapOnTheCodeFieldSendsOneEventAndQuickRegisterLogsItsOwnStat() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhoneLoginView view = new PhoneLoginQuickRegView(activity, recorder());
        activity.setContentView(view);
        // The view is given login type 100 before the taps and the quick-register click.
        view.setLoginType(100);
        for (int tap = 1; tap <= 2; tap++) {
            view.smsCodeField.inputEditText.setText("123456");
            long t = SystemClock.uptimeMillis();
            for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
                // A down, move and up at one point count as one tap; each tap must clear the code
                // field and send event 98 once, not once per touch event.
                view.smsCodeField.inputEditText.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
            }
            TestSdk.idle();
            assertEquals("", view.smsCodeField.inputEditText.getText().toString());
        }
        assertEquals("one event a tap", "[98, 98]", events.toString());
        // The login state must record that the code input was touched.
        assertTrue(view.getLoginState().smsInputTouched.get());

        view.rightBottomText.performClick();
        // Clicking quick register must add its own stat flag as the latest entry in the flag
        // cache.
        List<String> flags = StatCache.get(StatConst.FLAG);
        assertEquals("117002", flags.get(flags.size() - 1));
    }
}
