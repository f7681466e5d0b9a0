/*
 * Drives account login, registration, password change, SMS-code and ticket login, session refresh
 * and logout through LoginController, WidgetRequest and RegisterCtrl. Each test then checks the
 * outcome on the SdkServer that setUp starts, in GameConfig, in the saved credential and in the
 * events the game host receives. setUp resets the static login flags and installs a host listener
 * that answers event 1 and records every event it gets. tearDown releases the refresh timer, the
 * account databases and the server before the next test. Asynchronous WidgetRequest calls are
 * awaited through Waiter.
 */
package cn.uc.gamesdk.core.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.uc.gamesdk.TestSdk;
import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.account.widget.controller.LoginResultListener;
import cn.uc.gamesdk.core.account.widget.controller.WidgetRequest;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.lib.account.RegisterParams;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.config.RemoteConfig;
import cn.uc.gamesdk.lib.db.AccountDb;
import cn.uc.gamesdk.lib.db.AccountFlowManager;
import cn.uc.gamesdk.lib.login.LoginParams;
import cn.uc.gamesdk.lib.net.ApiResult;
import cn.uc.gamesdk.lib.util.security.RsaEncryptor;
import stubserver.AccountServices;
import stubserver.SdkServer;

/** Account login, registration, password change, SMS login, session refresh, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    private SdkServer server;
    /** Events the game host received: "event:code/ucid". */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = TestSdk.start();
        RsaEncryptor.clearKey();
        // GameConfig fields are static and outlive a test, so they are reset before each one.
        GameConfig.lastLoginParams = null;
        GameConfig.hasServiceTicket = false;
        GameConfig.displayLogin = false;
        CoreDispatcher.getInstance().setSdkCallbackListener(new SdkCallbackListener<Object, Bundle>() {
            @Override
            public Object callback(int event, Bundle data) {
                // Event 1 is the only one answered with a Bundle: loginResult 0 and a sid the
                // server issues for the account in gameAccount, which the type 1 login in
                // alphaCodeAndGameAccount uses.
                if (event == 1) {
                    Bundle r = new Bundle();
                    r.putInt("loginResult", 0);
                    r.putString("sid", AccountServices.gameSid(server, data.getString("gameAccount")));
                    return r;
                }
                // Uses ucid when the bundle has one, else code; Bundle.getInt gives 0 for a
                // missing key, so event 3 with neither is recorded as "3:0", and event 4 for ucid
                // 1001 as "4:1001".
                events.add(event + ":" + (data.containsKey("ucid") ? data.getInt("ucid") : data.getInt("code")));
                return null;
            }
        });
    }

    @After
    public void tearDown() {
        // Cancels the session refresh timer and closes the account databases before the server
        // stops, so neither is left open for the next test.
        LoginController.cancelRefreshTimer();
        AccountDb.closeAll();
        server.stop();
    }

    /**
     * Login type 0 with remember-password on; tests read the saved credential back with
     * getSavedPassword(account, 0).
     */
    private static LoginParams account(String account, String password) {
        LoginParams p = new LoginParams();
        p.setLoginType(0);
        p.setAccount(account);
        p.setPassword(password);
        p.setRememberPassword(true);
        return p;
    }

    /** Waits for a WidgetRequest listener: the result of onSuccess, or of onFailure (as "fail"). */
    private static class Waiter implements LoginResultListener {
        /**
         * One count: the first of onSuccess or onFailure releases await, and the fields are
         * written before countDown, so the awaiting thread sees them.
         */
        final CountDownLatch done = new CountDownLatch(1);
        ApiResult result;
        LoginParams params;
        /**
         * Set only by onSuccess, so tests tell success from failure by it; on failure params stays
         * null.
         */
        boolean ok;

        public void onSuccess(ApiResult r, LoginParams p) {
            result = r;
            params = p;
            ok = true;
            done.countDown();
        }

        public void onFailure(ApiResult r, LoginParams p) {
            result = r;
            done.countDown();
        }

        /**
         * Does not count down, so a call that reported only through onResult would make await
         * fail.
         */
        public void onResult(ApiResult r) {
        }

        /**
         * Fails the test if neither callback arrives within 20 seconds; returns this so a test can
         * write w.await().ok.
         */
        Waiter await() throws InterruptedException {
            assertTrue(done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    /**
     * The saved type 0 credential is encrypted; the server decrypts it, so after alice logs in
     * with secret1 this returns "secret1".
     */
    private String savedPlainPassword(String account) throws Exception {
        return server.decryptPassword(LoginController.getSavedPassword(account, 0));
    }

    @Test
    public void loginSignsInSavesCredentialAndTellsGame() throws Exception {
        int ucid = AccountServices.addAccount(server, "alice", "secret1");
        Waiter w = new Waiter();
        // Asynchronous; the Waiter returns once the SDK has reported the result.
        WidgetRequest.login(account("alice", "secret1"), w);
        assertTrue(w.await().ok);
        assertEquals("alice", server.session(GameConfig.sid).account);
        assertTrue(GameConfig.loggedIn);
        // Event 4 carries the new user's ucid after a login.
        assertTrue(events.contains("4:" + ucid));
        assertEquals("secret1", savedPlainPassword("alice"));

        // a second login with the saved (encrypted) credential
        String firstSid = GameConfig.sid;
        // The encrypted saved credential is passed where a password goes, and the login still
        // succeeds with a new sid.
        assertTrue(LoginController.loginByAccount("alice", LoginController.getSavedPassword("alice", 0)).isSuccess());
        assertNotEquals(firstSid, GameConfig.sid);
    }

    @Test
    public void wrongPasswordAndUnknownAccountFail() throws Exception {
        AccountServices.addAccount(server, "bob", "secret2");
        Waiter w = new Waiter();
        WidgetRequest.login(account("bob", "nope"), w);
        assertFalse(w.await().ok);
        // 101 is the code for a wrong password, with the message shown to the player.
        assertEquals(101, w.result.getCode());
        assertEquals("账号或密码错误，请重新输入", w.result.getMessage());
        // The synchronous path returns 102 for an account the server does not know.
        assertEquals(102, LoginController.login(account("nobody", "x")).getCode());
    }

    @Test
    public void registerLogsTheNewAccountInAndRefusesItTwice() throws Exception {
        Waiter w = new Waiter();
        WidgetRequest.register(new RegisterParams("carol", "secret3", true), w);
        assertTrue(w.await().ok);
        assertEquals("carol", w.params.getAccount());
        assertEquals("carol", server.session(GameConfig.sid).account);
        assertTrue(GameConfig.loggedIn);
        // Event 2 recorded with ucid or code 0.
        assertTrue(events.contains("2:0"));
        // Equal first and last positions mean event 4 for the new ucid was not recorded twice.
        assertEquals("one event 4", events.indexOf("4:" + GameConfig.ucid), events.lastIndexOf("4:" + GameConfig.ucid));
        assertEquals("one history entry", 1, AccountFlowManager.getUcidHistoryDao().getRecords().size());
        // the stored credential is the encrypted password, usable for a silent login
        assertEquals("secret3", savedPlainPassword("carol"));
        Waiter change = new Waiter(); // the old password is the one just registered
        // Only the account and the new password are passed.
        WidgetRequest.changePassword("carol", "secret4", change);
        assertTrue(change.await().ok);
        assertEquals("secret4", savedPlainPassword("carol"));

        Waiter again = new Waiter();
        WidgetRequest.register(new RegisterParams("carol", "other", true), again);
        assertFalse(again.await().ok);
        // A second registration of the same name fails with ACCOUNT_EXISTS.
        assertEquals(AccountServices.ACCOUNT_EXISTS, again.result.getCode());

        // The suggested name has no password on the server, so suggesting a name does not create
        // the account.
        String name = RegisterCtrl.suggestRegister().getData().getString("account");
        assertNull(AccountServices.password(server, name));
    }

    @Test
    public void changePasswordUsesCurrentPasswordAndSavesNewOne() throws Exception {
        AccountServices.addAccount(server, "dave", "oldpass");
        assertTrue(LoginController.login(account("dave", "oldpass")).isSuccess());
        Waiter w = new Waiter();
        WidgetRequest.changePassword("dave", "newpass", w);
        assertTrue(w.await().ok);
        assertEquals("newpass", AccountServices.password(server, "dave"));
        assertEquals("newpass", savedPlainPassword("dave"));
        // Once changed, the old password gets the wrong-password code 101.
        assertEquals(101, LoginController.login(account("dave", "oldpass")).getCode());
        assertTrue(LoginController.login(account("dave", "newpass")).isSuccess());

        // after a login with the saved (encrypted) credential, as auto and silent logins do
        assertTrue(LoginController.loginByAccount("dave", LoginController.getSavedPassword("dave", 0)).isSuccess());
        Waiter again = new Waiter();
        // The same change path again, now after the saved-credential login; the server holding
        // newpass2 shows it went through.
        WidgetRequest.changePassword("dave", "newpass2", again);
        assertTrue(again.await().ok);
        assertEquals("newpass2", AccountServices.password(server, "dave"));
    }

    @Test
    public void smsCodeLoginThenTicketLogin() throws Exception {
        // Asks the server to issue a code for the number; the server keeps it, readable through
        // smsCode.
        assertTrue(LoginController.sendSmsCode("13800000001", null).isSuccess());
        LoginParams p = new LoginParams();
        p.setLoginType(3);
        p.setAccount("13800000001");
        // Picks a code sure to differ from the issued one: if the server issued "000000" the test
        // sends "111111", otherwise "000000".
        p.setSmsCode("000000".equals(AccountServices.smsCode(server, "13800000001")) ? "111111" : "000000");
        assertEquals(AccountServices.WRONG_CODE, LoginController.login(p).getCode());
        p.setSmsCode(AccountServices.smsCode(server, "13800000001"));
        assertTrue(LoginController.login(p).isSuccess());

        LoginParams t = new LoginParams();
        t.setLoginType(3);
        t.setAccount("13800000001");
        // After an SMS login the saved type 3 credential is a ticket, so this login needs no SMS
        // code.
        t.setTicket(LoginController.getSavedPassword("13800000001", 3));
        assertTrue(LoginController.login(t).isSuccess());
        assertEquals("13800000001", server.session(GameConfig.sid).account);
    }

    @Test
    public void refreshRenewsSidAndReloginsSilentlyThenLogout() throws Exception {
        int ucid = AccountServices.addAccount(server, "erin", "secret5");
        Waiter w = new Waiter(); // the login screen's path: it also keeps the server's open/alpha state
        WidgetRequest.login(account("erin", "secret5"), w);
        assertTrue(w.await().ok);
        // refreshSession is private and static, so it is reached by reflection and invoked with a
        // null target.
        Method refresh = LoginController.class.getDeclaredMethod("refreshSession");
        refresh.setAccessible(true);
        String sid = GameConfig.sid;
        assertTrue((Boolean) refresh.invoke(null));
        // A refresh replaces the session: the old sid is gone on the server and the new one is
        // open.
        assertNull(server.session(sid));
        assertNotNull(server.session(GameConfig.sid));

        for (int i = 0; i < 2; i++) { // the credential a silent login used stays saved for the next one
            // Closing the session on the server makes the refresh log in again; the account check
            // shows it came back as erin each round.
            server.closeSession(GameConfig.sid);
            assertTrue((Boolean) refresh.invoke(null));
            assertEquals("erin", server.session(GameConfig.sid).account);
        }

        // Logs out: event 3 with code 0, the sid cleared and loggedIn false.
        LoginController.cancelLogin(true);
        assertTrue(events.contains("3:0"));
        assertEquals("", GameConfig.sid);
        assertFalse(GameConfig.loggedIn);
        // Event 4 is sent with the ucid at login and last with 0 at logout.
        assertEquals("4:0", events.get(events.size() - 1));
        assertTrue(events.contains("4:" + ucid));
    }

    @Test
    public void alphaCodeAndGameAccount() throws Exception {
        AccountServices.addAccount(server, "fay", "secret6");
        assertTrue(LoginController.login(account("fay", "secret6")).isSuccess());
        AccountServices.addAlphaCode(server, "A1B2");
        // A code the server does not hold is refused.
        assertFalse(LoginController.verifyAlphaCode("ZZZZ"));
        assertTrue(LoginController.verifyAlphaCode("A1B2"));
        // Points the alpha_code page at the test server, and reload makes RemoteConfig read the
        // new map.
        server.setConfig("business_map", "{\"alpha_code\": \"" + server.url() + "/pages/alpha\"}");
        RemoteConfig.getInstance().reload();
        LoginController.enableAlphaTest();
        // Runs what enableAlphaTest posted to the main looper before the checks.
        TestSdk.idle();
        assertTrue(GameConfig.hasServiceTicket);
        assertTrue(events.contains("0:0")); // the container is asked for, to show the alpha-code page

        LoginParams g = new LoginParams();
        // Type 1 is the game-account login; the event 1 answer in setUp supplies its sid, and the
        // session is held as "game:hero".
        g.setLoginType(1);
        g.setAccount("hero");
        g.setPassword("pw");
        assertTrue(LoginController.login(g).isSuccess());
        assertEquals("hero", GameConfig.nickName);
        assertEquals("game:hero", server.session(GameConfig.sid).account);
    }
}
