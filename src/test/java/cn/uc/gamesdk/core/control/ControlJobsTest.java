/*
 * Checks three control jobs against a stub server that each test starts in setUp and stops in
 * tearDown. Game data submitted through ExternalDataCtrl must reach the server's game data store.
 * ApiCheckCtrl must enforce a per-API call limit taken from GameConfig, and API names listed in
 * the update white-list file are exempt from it. RoleInfoCtrl must either store role info, which
 * later appears in URL parameters and payment info, or report each bad field. Limits are set
 * straight on GameConfig statics before each check, and each test uses its own API name.
 */
package cn.uc.gamesdk.core.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import cn.uc.gamesdk.TestSdk;
import cn.uc.gamesdk.core.bridge.assist.UrlWithParams;
import cn.uc.gamesdk.core.bridge.service.PayService;
import cn.uc.gamesdk.core.resource.UpdateResources;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.info.PaymentInfo;
import stubserver.GameServices;
import stubserver.SdkServer;

/** Game data upload, API call limit, role info. */
@RunWith(RobolectricTestRunner.class)
public class ControlJobsTest {

    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSdk.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void externalDataReachesServer() throws Exception {
        // The session is opened for account "bob", so the uploaded record is expected to carry
        // that account.
        GameConfig.sid = server.openSession(3, "bob").sid;
        ExternalDataCtrl.submitExternalData("level", new JSONObject().put("lv", 12));
        List<JSONObject> kept = GameServices.gameData(server);
        // The upload is asynchronous, so this waits up to 100 × 50 ms, about 5 s. The loop
        // rechecks the same list object and never fetches it again, so it only ends early if the
        // server adds to that list as records arrive.
        for (int i = 0; i < 100 && kept.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, kept.size());
        assertEquals("bob", kept.get(0).getString("account"));
        assertEquals("level", kept.get(0).getString("category"));
        assertEquals(12, kept.get(0).getJSONObject("content").getInt("lv"));
    }

    @Test
    public void callLimitPerApiAndType() {
        // With a limit of 2 per 60 s, the third untyped call to "limit.a" is refused, while type
        // "2" is counted separately and is still allowed.
        GameConfig.apiMaxCallCount = 2;
        GameConfig.apiCallPeriodSeconds = 60;
        assertTrue(ApiCheckCtrl.allowCall("limit.a", null));
        assertTrue(ApiCheckCtrl.allowCall("limit.a", null));
        assertFalse(ApiCheckCtrl.allowCall("limit.a", null));
        assertTrue(ApiCheckCtrl.allowCall("limit.a", "2"));
    }

    @Test
    public void loweredLimitDoesNotBlockForGood() throws Exception {
        GameConfig.apiMaxCallCount = 3;
        GameConfig.apiCallPeriodSeconds = 60;
        for (int i = 0; i < 3; i++) {
            assertTrue(ApiCheckCtrl.allowCall("limit.b", null));
        }
        // Three calls were allowed under a limit of 3. Dropping to a limit of 1 with a 0 s period
        // and then sleeping 5 ms lets those counts fall out of the window, so the next call
        // passes. Restoring the 60 s window makes the call after it exceed the limit of 1.
        GameConfig.apiMaxCallCount = 1;
        GameConfig.apiCallPeriodSeconds = 0;
        Thread.sleep(5);
        assertTrue(ApiCheckCtrl.allowCall("limit.b", null));
        GameConfig.apiCallPeriodSeconds = 60;
        assertFalse(ApiCheckCtrl.allowCall("limit.b", null));
    }

    @Test
    public void updatedWhiteListWithCrLfLinesPasses() throws Exception {
        // The white list is written with CRLF line endings, a comment line and a "name|type"
        // entry. Matching must not be broken by the trailing \r.
        File f = new File(UpdateResources.getRoot(), ApiCheckCtrl.CONF_WHITE_LIST_PATH);
        f.getParentFile().mkdirs();
        FileOutputStream os = new FileOutputStream(f);
        os.write("# 白名单\r\nwhite.api\r\npay|2\r\n".getBytes("UTF-8"));
        os.close();
        // A limit of 1 would refuse any unlisted API from its second call on, so three passes each
        // for "white.api" and for "pay" with type "2" show that both entries are exempt.
        GameConfig.apiMaxCallCount = 1;
        GameConfig.apiCallPeriodSeconds = 60;
        ApiCheckCtrl.allowCall("limit.first", null);
        for (int i = 0; i < 3; i++) {
            assertTrue(ApiCheckCtrl.allowCall("white.api", null));
            assertTrue(ApiCheckCtrl.allowCall("pay", "2"));
        }
    }

    @Test
    public void roleReachesUrlParamsAndPayment() throws Exception {
        StringBuilder errors = new StringBuilder();
        // A full zone, role id and role name is accepted and leaves no error text.
        assertTrue(RoleInfoCtrl.validateAndSetRoleInfo("一区", "r-9", "勇者", errors));
        assertEquals("", errors.toString());

        // The url_params config maps a URL prefix to empty-valued parameters. The returned URL is
        // expected to fill them from the stored role, percent-encoded as UTF-8.
        server.setConfig("url_params", "{\"http://game.test/\":{\"rolename\":\"\",\"zonename\":\"\"}}");
        String url = UrlWithParams.getInstance().appendParamsForUrl("http://game.test/page");
        assertTrue(url, url.contains("rolename=%E5%8B%87%E8%80%85"));
        assertTrue(url, url.contains("zonename=%E4%B8%80%E5%8C%BA"));

        // A fresh PaymentInfo is installed, and the "data" object of getPaymentInfo is expected to
        // take roleId and roleName from the role stored above.
        GameConfig.paymentInfo = new PaymentInfo();
        JSONObject info = new JSONObject(new PayService().getPaymentInfo().toString()).getJSONObject("data");
        assertEquals("r-9", info.getString("roleId"));
        assertEquals("勇者", info.getString("roleName"));
    }

    @Test
    public void emptyRoleFieldsAreReported() {
        StringBuilder errors = new StringBuilder();
        // An empty role id and a null role name each add one error line ending in "\n", in
        // argument order, and the call returns false.
        assertFalse(RoleInfoCtrl.validateAndSetRoleInfo("一区", "", null, errors));
        assertTrue(errors.toString().endsWith("\n"));
        String[] lines = errors.toString().split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0].startsWith("roleId无效"));
        assertTrue(lines[1].startsWith("roleName无效"));
    }
}
