/*
 * Exercises CommonCtrl.callSdkServer against a stub SdkServer that is started for each test. A
 * registered service receives the call, and its reply comes back as an ApiResult. An unknown
 * service yields the server's NO_SERVICE code, and a stopped server yields NETWORK_ERROR. The
 * handler registered in setUp keeps the last call in a shared reference so the tests can inspect
 * what reached the server.
 */
package cn.uc.gamesdk.core.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import cn.uc.gamesdk.TestSdk;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.net.ApiResult;
import stubserver.SdkServer;

/** The generic SDK server call, and the client's key handling. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallTest {

    private SdkServer server;
    private final AtomicReference<SdkServer.Call> seen = new AtomicReference<SdkServer.Call>();

    @Before
    public void setUp() throws Exception {
        server = TestSdk.start();
        // The test.double handler stores each call it receives and answers with n doubled, so an
        // input of 21 must come back as 42.
        server.register("test.double", call -> {
            seen.set(call);
            return new JSONObject().put("n", call.data.getInt("n") * 2);
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void callReachesServerWithSid() throws Exception {
        GameConfig.sid = server.openSession(7, "alice").sid;
        ApiResult r = CommonCtrl.callSdkServer(new JSONObject("{\"service\":\"test.double\",\"data\":{\"n\":21}}"));
        assertTrue(r.isSuccess());
        assertEquals(42, r.getData().getInt("n"));
        // The request data held only n, yet the server must see the session id both on the call
        // and inside its data, so the client adds the sid to the data it sends.
        assertEquals(GameConfig.sid, seen.get().sid);
        assertEquals(GameConfig.sid, seen.get().data.getString("sid"));
    }

    @Test
    public void serverErrorsAndUnreachableServer() throws Exception {
        ApiResult r = CommonCtrl.callSdkServer(new JSONObject("{\"service\":\"no.such\"}"));
        assertEquals(SdkServer.NO_SERVICE, r.getCode());
        assertTrue(r.getMessage().contains("no.such"));

        // The url is captured while the server runs and then passed explicitly in the request, so
        // the call goes to an address that is now closed.
        String url = server.url() + "/";
        server.stop();
        r = CommonCtrl.callSdkServer(new JSONObject().put("url", url).put("service", "test.double"));
        assertFalse(r.isSuccess());
        assertEquals(ApiResult.NETWORK_ERROR, r.getCode());
    }
}
