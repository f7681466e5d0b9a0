/*
 * Tests the SDK's local account storage. Login history, saved passwords, third-party accounts and
 * the account-count limit must all outlast a restart, which is simulated by AccountDb.closeAll so
 * that the next use reopens the store. Each test starts a stub server and sets game id 501 on
 * fresh GameParams, and tearDown closes the store before stopping the server. Accounts and login
 * records are seeded on the server through the stubserver helpers, and logins go through
 * LoginController.
 */
package cn.uc.gamesdk.lib.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.uc.gamesdk.TestSdk;
import cn.uc.gamesdk.core.account.LoginController;
import cn.uc.gamesdk.core.account.limit.AccountLimit;
import cn.uc.gamesdk.core.account.thirdparty.ssjj.I4399LoginLayoutCtrl;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.common.GameParams;
import cn.uc.gamesdk.lib.config.LogConfig;
import cn.uc.gamesdk.lib.config.RemoteConfig;
import cn.uc.gamesdk.lib.data.model.AccountRecord;
import cn.uc.gamesdk.lib.login.LoginParams;
import cn.uc.gamesdk.lib.model.account.AccountInfo;
import cn.uc.gamesdk.lib.net.ApiResult;
import stubserver.AccountServices;
import stubserver.HistoryServices;
import stubserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class StorageHistoryTest {

    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSdk.start();
        GameConfig.gameParams = new GameParams();
        GameConfig.gameParams.setGameId(501);
    }

    @After
    public void tearDown() {
        AccountDb.closeAll();
        server.stop();
    }

    /**
     * Logs in as login type 0 with remember-password set, which is why a saved password can be
     * read back afterwards.
     */
    private ApiResult login(String account, String password) {
        LoginParams p = new LoginParams();
        p.setLoginType(0);
        p.setAccount(account);
        p.setPassword(password);
        p.setRememberPassword(true);
        return LoginController.login(p);
    }

    /** A restart: the store's files are closed and opened again by the next use. */
    private static void restart() {
        AccountDb.closeAll();
    }

    @Test
    public void loginHistorySurvivesRestart() throws Exception {
        AccountServices.addAccount(server, "alice", "secret1");
        assertTrue(login("alice", "secret1").isSuccess());
        // Builds a QQ login result from a server-style message; after it is recorded, its ticket
        // must be readable as the saved password for the openId under type 301.
        ApiResult qq = ApiResult.fromMessage(new JSONObject().put("code", 1).put("msg", "")
                .put("data", new JSONObject().put("ucid", 42).put("openId", "qq-open-1").put("ticket", "qq-ticket"))
                .toString());
        LoginController.updateHistoryRecordForQqLogin(qq, new LoginParams());
        AccountInfo info = new AccountInfo(new JSONObject().put("thirdPartyUid", "u4399").put("sid", "s4399")
                .put("nickName", "小明"), "701");
        info.account = "m4399";
        // Saves an account with a third-party uid, a session id and a nickname straight into the
        // aliyun history store, with no login.
        AccountFlowManager.getAliyunHistoryDao().saveAccount(info);

        restart();

        AccountRecord record = LoginController.findLocalAccountRecord("alice");
        assertNotNull(record);
        // The stored password only has to be non-empty; its exact form is not checked.
        assertTrue(LoginController.getSavedPassword("alice", 0).length() > 0);
        assertEquals("qq-ticket", LoginController.getSavedPassword("qq-open-1", 301));
        // the names the auto-login reads see what the login wrote
        assertEquals(0, LogConfig.getLastLoginType());
        assertEquals("alice", LogConfig.getAccount(LogConfig.getLastLoginType()));
        assertFalse(LogConfig.isManualLogin());

        // The account store is switched on before the third-party session and the account are read
        // back through it.
        GameConfig.accountStoreEnabled = true;
        assertEquals("s4399", I4399LoginLayoutCtrl.getSessionId());
        AccountInfo found = AccountFlowManager.getInstance().findAccount("account", "m4399");
        assertEquals("小明", found.nickname);
        // Removing the account must also drop its session id, which reads back as an empty string
        // after another restart.
        AccountFlowManager.getInstance().removeAccount(found);
        restart();
        assertNull(AccountFlowManager.getInstance().findAccount("account", "m4399"));
        assertEquals("", I4399LoginLayoutCtrl.getSessionId());
    }

    /**
     * Adds count history records with uids user0 up to user(count-1), each with a login time equal
     * to its index.
     */
    private static void addAccounts(int count) {
        for (int i = 0; i < count; i++) {
            AccountRecord r = new AccountRecord();
            r.setUid("user" + i);
            r.setLoginTime(i);
            AccountFlowManager.getUcidHistoryDao().addRecord(r);
        }
    }

    @Test
    public void accountLimitIsReachedPastTheConfiguredCount() {
        addAccounts(3);
        // With no limit configured on the server, three accounts do not reach it.
        assertFalse(AccountLimit.isMaxAccountReached());
        server.setConfig("maxUcAccountNum", "3");
        RemoteConfig.getInstance().reload();
        // A limit of 3 is not reached by exactly three accounts, so the check only fires past the
        // configured count.
        assertFalse(AccountLimit.isMaxAccountReached());
        // This second call reuses the uids user0 to user2 and adds user3, so at least four
        // distinct uids now exist and the limit of 3 is passed.
        addAccounts(4);
        assertTrue(AccountLimit.isMaxAccountReached());
    }

    @Test
    public void historySyncStoresTheServersListForTheSignedInUser() throws Exception {
        int ucid = AccountServices.addAccount(server, "bob", "secret2");
        assertTrue(login("bob", "secret2").isSuccess());
        // One record belongs to the signed-in ucid and one to the next ucid; only the first may be
        // synced to this device.
        HistoryServices.recordLogin(server, ucid, "bob-old", "cipher-old");
        HistoryServices.recordLogin(server, ucid + 1, "someone-else", "x");

        assertTrue(LoginController.syncUcidHistoryRemote(GameConfig.context));
        restart();
        AccountRecord old = LoginController.findLocalAccountRecord("bob-old");
        assertEquals("cipher-old", old.getPassword());
        // Synced records keep the password text stored on the server and are marked
        // remember-password.
        assertTrue(old.isRemember());
        assertNull(LoginController.findLocalAccountRecord("someone-else"));

        // A session id the server does not know makes the sync report failure.
        GameConfig.sid = "expired";
        assertFalse(LoginController.syncUcidHistoryRemote(GameConfig.context));
    }
}
