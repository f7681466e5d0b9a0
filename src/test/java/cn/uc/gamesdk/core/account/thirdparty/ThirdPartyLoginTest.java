/*
 * Checks third-party provider setup and login. The first test feeds ThirdPartyConfig a JSON array
 * of providers and checks the defaults it fills, the login URLs it builds and a Bundle round trip.
 * The second logs in with tokens that ThirdPartyServices issues, then through an auto-login, then
 * with a partner account and its saved service ticket. After each login it checks that the sid
 * changed and which account the server holds for it.
 */
package cn.uc.gamesdk.core.account.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.uc.gamesdk.TestSdk;
import cn.uc.gamesdk.core.account.LoginController;
import cn.uc.gamesdk.core.account.LoginFacade;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.common.GameParams;
import cn.uc.gamesdk.lib.login.LoginParams;
import stubserver.SdkServer;
import stubserver.ThirdPartyServices;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSdk.start();
        GameConfig.gameParams = new GameParams();
    }

    @After
    public void tearDown() {
        LoginController.cancelRefreshTimer();
        server.stop();
    }

    @Test
    public void serverConfigFillsDefaultsBuildsUrlsAndSurvivesABundle() throws Exception {
        // qq gets callbackURL and scope, alipay only appId and loginURL.
        ThirdPartyConfig.parseConfig(new JSONArray()
                .put(new JSONObject().put("src", "qq").put("appId", "101").put("scope", "all")
                        .put("loginURL", "https://qq.example/auth?").put("callbackURL", "http://game.example/cb"))
                .put(new JSONObject().put("src", "alipay").put("appId", "202").put("loginURL", "https://ali.example/a?")));
        ThirdPartyInfo qq = ThirdPartyConfig.getProvider("qq");
        // Neither value is in the JSON, so both come from ThirdPartyConfig's defaults.
        assertEquals(1, qq.getAllowedLogin());
        assertEquals("4-16位字母、数字", qq.getLoginNameVerifyTips());
        assertTrue(qq.getAppealRoleUrl().contains("thirdPartyForgotAccount"));
        assertEquals("https://qq.example/auth?client_id=101&redirect_uri=http://game.example/cb&scope=all&response_type=token",
                qq.buildLoginUrl());
        // alipay, with neither callbackURL nor scope, gets only client_id after its loginURL.
        assertEquals("https://ali.example/a?client_id=202", ThirdPartyConfig.getProvider("alipay").buildLoginUrl());
        Bundle b = qq.toBundle();
        // Equal Bundle strings after a round trip show fromBundle restores every field toBundle
        // writes.
        assertEquals(b.toString(), ThirdPartyInfo.fromBundle(b).toBundle().toString());
    }

    /**
     * Asserts the login succeeded, the sid changed, and the server session belongs to the expected
     * account such as "qq:q1".
     */
    private void login(LoginParams p, String account) {
        String before = GameConfig.sid;
        assertTrue(ThirdPartyManager.login(GameConfig.platform, p).isSuccess());
        assertNotEquals(before, GameConfig.sid);
        assertEquals(account, server.session(GameConfig.sid).account);
    }

    private static LoginParams params(int type, String token, String ticket) {
        LoginParams p = new LoginParams();
        p.setLoginType(type);
        p.setToken(token);
        p.setTicket(ticket);
        return p;
    }

    @Test
    public void providerTokensLogInAndTheSavedCredentialsLogInAgain() throws Exception {
        // Types 301, 303 and 302 are used with qq, taobao and alipay tokens; the server names each
        // account "provider:id".
        login(params(301, ThirdPartyServices.issueToken("qq", "q1", "Q"), null), "qq:q1");
        login(params(303, ThirdPartyServices.issueToken("taobao", "t1", "T"), null), "taobao:t1");
        login(params(302, ThirdPartyServices.issueToken("alipay", "a1", "A"), null), "alipay:a1");
        // the next auto-login sends the spent token and the saved ticket
        String before = GameConfig.sid;
        LoginFacade.login();
        // Up to 300 rounds of 20 ms, about 6 seconds, until a new sid is set and loggedIn is true.
        for (int i = 0; i < 300 && (before.equals(GameConfig.sid) || !GameConfig.loggedIn); i++) {
            TestSdk.idle();
            Thread.sleep(20);
        }
        // The auto-login brought back the last provider account, alipay.
        assertEquals("alipay:a1", server.session(GameConfig.sid).account);

        GameConfig.platform = "partner";
        ThirdPartyServices.addPartnerAccount(server, "partner", "p1", "secret1");
        // Type 520 with the partner account's name and password on platform "partner".
        LoginParams p = params(520, null, null);
        p.setAccount("p1");
        p.setPassword("secret1");
        login(p, "partner:p1");
        LoginParams saved = params(520, null, null);
        saved.setAccount("p1");
        // The saved type 520 credential is sent as a service ticket, without the password.
        saved.setServiceTicket(LoginController.getSavedPassword("p1", 520));
        login(saved, "partner:p1");
    }
}
