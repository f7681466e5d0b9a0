/*
 * Drives the third-party login path under Robolectric, with the account manager replaced by the
 * account-app shadow and a stub SDK server started for each test. setUp stores the Intent carried
 * by host event 0 in containerIntent, and openContainer later builds the SdkActivity from it, so
 * event 0 has to fire before any container is opened. The login callback only counts calls in
 * failures. The tests cover three cases: a signed-in device account that ends with a server
 * session and a finishing container, a cancelled account-activity request, and a server reply that
 * lacks the dynamic code.
 */
package cn.uc.gamesdk.core.account.thirdparty.aliyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.uc.gamesdk.SdkActivity;
import cn.uc.gamesdk.TestSdk;
import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.account.LoginController;
import cn.uc.gamesdk.core.account.thirdparty.ThirdPartyManager;
import cn.uc.gamesdk.core.account.widget.BaseWidgetCtrl;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.common.GameParams;
import cn.uc.gamesdk.lib.db.AccountFlowManager;
import cn.uc.gamesdk.lib.model.account.AccountInfo;
import stubserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = YunOsAccountApp.class)
public class AliyunLoginTest {

    private SdkServer server;
    private Intent containerIntent;
    /**
     * A one-element array so the lambda in setUp can increment it. It counts every login-callback
     * call whatever the code, and the failure tests expect exactly 1.
     */
    private final int[] failures = {0};

    @Before
    public void setUp() throws Exception {
        server = TestSdk.start();
        GameConfig.gameParams = new GameParams();
        GameConfig.platform = "aliyun";
        // Only event 0 is kept, and each one overwrites the field, so openContainer uses the
        // intent from the most recent event 0.
        CoreDispatcher.getInstance().setSdkCallbackListener((event, data) -> {
            if (event == 0) {
                containerIntent = data.getParcelable("intent");
            }
            return null;
        });
        LoginController.loginCallback = (code, data) -> failures[0]++;
    }

    @After
    public void tearDown() {
        LoginController.cancelRefreshTimer();
        SdkViewCtrl.getInstance().finish(false);
        server.stop();
    }

    private SdkActivity openContainer() {
        // containerIntent is null in a fresh test instance until event 0 fires, so this call has
        // to come before the next line reads it.
        SdkViewCtrl.getInstance().runWithActivity((code, a) -> { });
        // Retargets the intent at SdkActivity in the Robolectric application so buildActivity can
        // create it as the container.
        containerIntent.setClass(RuntimeEnvironment.getApplication(), SdkActivity.class);
        SdkActivity a = Robolectric.buildActivity(SdkActivity.class, containerIntent).setup().get();
        TestSdk.idle();
        return a;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls at most 400 times with 20 ms sleeps, about 8 seconds plus idling, and returns
        // quietly on timeout, so callers assert the condition again afterwards.
        for (int i = 0; i < 400 && !done.call(); i++) {
            TestSdk.idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void deviceAccountLogsInThroughCodeAndTokenAndClosesTheContainer() throws Exception {
        // Installs the account app together with a signed-in account, so the login can use the
        // shadowed getAuthToken instead of a sign-in activity.
        YunOsAccountApp.install(GameConfig.context, "yun@device");
        SdkActivity container = openContainer();
        assertTrue(ThirdPartyManager.isSupported("aliyun"));
        // Shows the controller registered under 300 on the container. With the platform string set
        // in setUp, this starts the third-party login.
        BaseWidgetCtrl.getController(300, container).showView();
        waitFor(container::isFinishing);
        assertTrue(container.isFinishing());
        AccountInfo saved = AccountFlowManager.getInstance().findAccount("account", "yun@device");
        assertNotNull(saved.token);
        // The session the server holds for the saved sessionId belongs to the platform prefix, a
        // colon, and the device account name.
        assertEquals("aliyun:yun@device", server.session(saved.sessionId).account);
        assertTrue(GameConfig.loggedIn);
    }

    @Test
    public void withoutAccountTheLoginActivityIsAskedForAndACancelFails() {
        // A null name means install adds the authenticator and package but no account, so the
        // login has to ask for an activity result.
        YunOsAccountApp.install(GameConfig.context, null);
        SdkActivity container = openContainer();
        BaseWidgetCtrl.getController(300, container).showView();
        TestSdk.idle();
        // The container's next started-for-result intent is the sign-in request. Answering it with
        // RESULT_CANCELED and no data drives the cancel path.
        ShadowActivity.IntentForResult asked = shadowOf(container).getNextStartedActivityForResult();
        assertEquals(513, asked.requestCode);
        shadowOf(container).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        TestSdk.idle();
        // The cancel shows the not-signed-in toast and calls the login callback exactly once.
        assertEquals("账号未登录", ShadowToast.getTextOfLatestToast());
        assertEquals(1, failures[0]);
    }

    @Test
    public void aServerReplyWithoutDynamicCodeEndsInFailure() throws Exception {
        // Replaces the dynamic-code handler with one that returns an empty object, so the reply
        // carries no code field at all.
        server.register("ali.getYunOSDynamicCode", call -> new JSONObject());
        YunOsAccountApp.install(GameConfig.context, "yun@device");
        ((AliyunLoginCtrl) ThirdPartyManager.createLoginCtrl(openContainer(), "aliyun", null)).startLogin();
        // The controller is made through the manager and started directly, skipping the widget.
        // The loop waits until the login callback has been called.
        waitFor(() -> failures[0] > 0);
        // Idles once more so work queued after the callback, such as the toast, has run before the
        // asserts read it.
        TestSdk.idle();
        assertEquals(1, failures[0]);
        assertEquals("获取账号信息失败", ShadowToast.getTextOfLatestToast());
    }
}
