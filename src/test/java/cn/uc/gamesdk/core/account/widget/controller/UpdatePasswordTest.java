/*
 * Runs the change-password dialog end to end against the stub server. setUp creates account eve,
 * clears the static random-password-exhausted flag, logs in, and asks PageNavigator for widget 7.
 * It then builds SdkActivity from the intent of the latest host event 0, after which the
 * controller registered under 7 holds the shown layout. The dialog's outcome reaches the test
 * through the static login-result listener as success or failure in told. The helpers find the
 * password field and buttons by walking currentWidget.
 */
package cn.uc.gamesdk.core.account.widget.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.uc.gamesdk.SdkActivity;
import cn.uc.gamesdk.TestSdk;
import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.account.LoginController;
import cn.uc.gamesdk.core.account.widget.BaseWidgetCtrl;
import cn.uc.gamesdk.core.account.widget.config.UpdatePasswordLayoutConfig;
import cn.uc.gamesdk.core.account.widget.updatepassword.UpdatePasswordLayout;
import cn.uc.gamesdk.core.platform.PageNavigator;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.lib.login.LoginParams;
import cn.uc.gamesdk.lib.net.ApiResult;
import stubserver.AccountServices;
import stubserver.SdkServer;

/** The change-password dialog offered after a random-password login. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePasswordTest {

    private SdkServer server;
    /**
     * Holds every event-0 bundle from the SDK. setUp takes the last one's intent to launch the
     * container.
     */
    private final List<Bundle> hostEvents = new ArrayList<Bundle>();
    /** What the dialog told its caller: "success" or "failure". */
    private final List<String> told = new ArrayList<String>();
    private UpdatePasswordCtrl ctrl;

    @Before
    public void setUp() throws Exception {
        server = TestSdk.start();
        CoreDispatcher.getInstance().setSdkCallbackListener(new SdkCallbackListener<Object, Bundle>() {
            @Override
            public Object callback(int event, Bundle data) {
                if (event == 0) {
                    hostEvents.add(data);
                }
                return null;
            }
        });
        // The listener is static and each setUp replaces it, so results land in this instance's
        // told. onResult is left empty, so only onSuccess and onFailure are counted.
        UpdatePasswordCtrl.setLoginResultListener(new LoginResultListener() {
            public void onSuccess(ApiResult r, LoginParams p) {
                told.add("success");
            }

            public void onFailure(ApiResult r, LoginParams p) {
                told.add("failure");
            }

            public void onResult(ApiResult r) {
            }
        });
        // The flag is static and one test sets it to true, so every test starts by clearing it.
        UpdatePasswordCtrl.setRandomPasswordExhausted(false);
        // Stores eve with password rand0m on the stub. setUp stops with a failed assertion if the
        // login below does not succeed.
        AccountServices.addAccount(server, "eve", "rand0m");
        LoginParams p = new LoginParams();
        p.setAccount("eve");
        p.setPassword("rand0m");
        assertTrue(LoginController.login(p).isSuccess());

        // Showing widget 7 raises host event 0 with the container intent. The idle lets that
        // happen before hostEvents is read.
        PageNavigator.showWidget(7);
        TestSdk.idle();
        Intent intent = hostEvents.get(hostEvents.size() - 1).getParcelable("intent");
        intent.setClass(RuntimeEnvironment.getApplication(), SdkActivity.class);
        Robolectric.buildActivity(SdkActivity.class, intent).setup();
        TestSdk.idle();
        // Fetches the controller registered under 7, passing no activity, and casts it. The tests
        // then work on its currentWidget.
        ctrl = (UpdatePasswordCtrl) BaseWidgetCtrl.getController(7, null);
    }

    @After
    public void tearDown() {
        LoginController.cancelRefreshTimer();
        SdkViewCtrl.getInstance().finish(false);
        server.stop();
    }

    /**
     * Depth-first search that returns the first match. When text is given the match must also
     * equal that text, which assumes the type is a TextView or a subclass.
     */
    private <T extends View> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void confirm(String password) {
        // The first EditText in the dialog is taken as the new-password field, and the confirm
        // button is found by its label.
        find(ctrl.currentWidget, EditText.class, null).setText(password);
        find(ctrl.currentWidget, TextView.class, "确定").performClick();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Unlike the loops in the other tests, this one fails with "timed out" after 15 seconds
        // instead of returning.
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            TestSdk.idle();
        }
    }

    @Test
    public void validPasswordIsChangedAndTheDialogCloses() throws Exception {
        assertTrue(ctrl.currentWidget instanceof UpdatePasswordLayout);
        assertEquals(7, ctrl.currentWidget.getWidgetType());
        confirm("newpass12");
        // Waits until the listener has fired and both the controller and BaseWidgetCtrl report
        // that nothing is shown.
        waitFor(() -> !told.isEmpty() && !ctrl.isWidgetShown() && !BaseWidgetCtrl.isShowing());
        TestSdk.idle();
        assertEquals("newpass12", AccountServices.password(server, "eve"));
        assertEquals("[success]", told.toString());
        assertFalse(ctrl.isWidgetShown());
        assertFalse(BaseWidgetCtrl.isShowing());

        // Logging in again with the new password shows the server now stores it.
        LoginParams p = new LoginParams();
        p.setAccount("eve");
        p.setPassword("newpass12");
        assertTrue(LoginController.login(p).isSuccess());
    }

    @Test
    public void invalidPasswordsAreRefusedAndChangeNothing() throws Exception {
        // Three inputs are tried: one too short at five characters, one containing a space, and
        // one of six non-alphanumeric characters. Each must get the same format toast.
        for (String bad : new String[] { "abc12", "abc 1234", "密码密码密码" }) {
            ShadowToast.reset();
            confirm(bad);
            assertEquals("密码要求6~20位字母和数字", ShadowToast.getTextOfLatestToast());
        }
        // Gives any stray request time to reach the stub before the stored password is checked.
        Thread.sleep(300);
        assertEquals("rand0m", AccountServices.password(server, "eve"));
        assertTrue(ctrl.isWidgetShown());
        assertTrue(told.isEmpty());
    }

    @Test
    public void aFailedChangeIsReportedAsFailureAndTheDialogStays() throws Exception {
        // Adding eve again with a different password on the stub makes the change request fail.
        AccountServices.addAccount(server, "eve", "changedElsewhere");
        confirm("newpass12");
        waitFor(() -> !told.isEmpty());
        TestSdk.idle();
        // The failure shows a toast, calls onFailure once, and leaves the dialog open.
        assertEquals("密码修改失败", ShadowToast.getTextOfLatestToast());
        assertEquals("[failure]", told.toString());
        assertTrue(ctrl.isWidgetShown());
    }

    @Test
    public void aCloseLinkWithoutBackgroundPathsIsStillShown() {
        // Builds a fresh layout from a config whose close background path is empty. The close
        // label must still be present.
        UpdatePasswordLayoutConfig config = ctrl.buildConfig();
        config.closedConfig.bgFocusPath = "";
        assertNotNull(find(new UpdatePasswordLayout(ctrl.activity, 7, config), TextView.class, "关闭"));
    }

    @Test
    public void closeStaysOpenOnlyWhenRandomPasswordsAreUsedUp() {
        TextView close = find(ctrl.currentWidget, TextView.class, "关闭");
        // With random passwords used up, close only shows a toast and keeps the dialog open, and
        // told stays empty.
        UpdatePasswordCtrl.setRandomPasswordExhausted(true);
        close.performClick();
        TestSdk.idle();
        assertEquals("随机密码登录次数已用完，为了您账号的安全，请设置密码。", ShadowToast.getTextOfLatestToast());
        assertTrue(ctrl.isWidgetShown());
        assertTrue(told.isEmpty());

        // Once the flag is cleared, the same close link ends the dialog and reports success to the
        // listener.
        UpdatePasswordCtrl.setRandomPasswordExhausted(false);
        close.performClick();
        TestSdk.idle();
        assertFalse(ctrl.isWidgetShown());
        assertEquals("[success]", told.toString());
    }
}
