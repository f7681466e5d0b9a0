/*
 * Checks how URLs get SDK parameters appended, and how bridge URLs are encoded, parsed and
 * dispatched. setUp fills GameConfig as a login would. It loads a url_params config that asks for
 * sid, gameid, uid, st and serverid with empty values plus from=sdk under one prefix, and nothing
 * under that prefix's empty sub-path. Tests read this shared state through the UrlWithParams
 * singleton, and the last test hands a built URL to a freshly attached JsBridge.
 */
package cn.uc.gamesdk.core.bridge.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import cn.uc.gamesdk.TestSdk;
import cn.uc.gamesdk.core.bridge.api.JsBridge;
import cn.uc.gamesdk.core.bridge.ngJsBridge.BusinessUtils;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.common.GameParams;
import stubserver.SdkServer;

/** URL parameters and bridge URLs. */
@RunWith(RobolectricTestRunner.class)
public class UrlParamsTest {

    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSdk.start();
        GameParams params = new GameParams();
        params.setGameId(1234);
        params.setServerId("s-5");
        GameConfig.gameParams = params;
        GameConfig.sid = "sid-1";
        GameConfig.ucid = 100001; // as a login sets them
        GameConfig.serviceTicket = "st-1";
        // Keys are URL prefixes. As the asserts show, an empty value is filled from GameConfig
        // (sid-1, 100001) and a non-empty value such as from=sdk is used literally.
        server.setConfig("url_params", "{\"http://pages.test/\":{\"sid\":\"\",\"gameid\":\"\",\"uid\":\"\",\"st\":\"\",\"serverid\":\"\",\"from\":\"sdk\"},"
                + "\"http://pages.test/empty\":{}}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fillsAskedParamsAndKeepsPresentOnes() {
        // gameid=9 is already present, so it is kept and not added again. New params follow it
        // with & and the #! fragment stays at the end.
        String url = UrlWithParams.getInstance().appendParamsForUrl("http://pages.test/a?gameid=9#!/home");
        assertTrue(url, url.startsWith("http://pages.test/a?gameid=9&"));
        assertTrue(url, url.endsWith("#!/home"));
        assertTrue(url, url.contains("&sid=sid-1") && url.contains("&from=sdk"));
        assertTrue(url, url.contains("&uid=100001") && url.contains("&st=st-1") && url.contains("&serverid=s-5"));
        // Splitting on gameid= gives one more piece than there are occurrences, so 1 means exactly
        // one gameid.
        assertEquals(1, url.split("gameid=").length - 1);

        // The post variant returns only the params to add. This URL already has all of them except
        // gameid, so only &gameid=1234 from GameParams is returned.
        assertEquals("&gameid=1234", UrlWithParams.getInstance().appendParamsForPostUrl("http://pages.test/b?sid=x&from=y&uid=1&st=s&serverid=s"));
    }

    @Test
    public void urlWithoutAskedParamsStaysAsItIs() {
        // The empty sub-path entry takes precedence over its parent prefix, so nothing is added,
        // and a host with no entry gets nothing either.
        assertEquals("http://pages.test/empty/p", UrlWithParams.getInstance().appendParamsForUrl("http://pages.test/empty/p"));
        assertEquals("http://other.test/p", UrlWithParams.getInstance().appendParamsForUrl("http://other.test/p"));
    }

    @Test
    public void bridgeUrlsAreBuiltParsedAndRun() throws Exception {
        // With these flags the params are appended as a key=value path segment after the action,
        // as the next assert shows.
        String url = BusinessUtils.insertParamsToUrl(new JSONObject().put("callbackId", "b1"),
                JsBridge.URL_PREFIX + "PayService/getPaymentInfo", false, true);
        assertEquals(JsBridge.URL_PREFIX + "PayService/getPaymentInfo/callbackId=b1", url);
        assertEquals("b1", BusinessUtils.getParamsInUrl(url, true).getString("callbackId"));
        // A value containing &, =, /, a space and % survives the round trip, so insert and get
        // must encode and decode each other's output.
        String note = BusinessUtils.insertParamsToUrl(new JSONObject().put("note", "a&b=c/d 1%"),
                JsBridge.URL_PREFIX + "PayService/getPaymentInfo", false, true);
        assertEquals("a&b=c/d 1%", BusinessUtils.getParamsInUrl(note, true).getString("note"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        // handleUrl returns true for a bridge URL and runs the call. The callback script carries
        // b1 and success true.
        assertTrue(JsBridge.attach(activity, webView).handleUrl(url));
        ShadowLooper.idleMainLooper();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("\"b1\"") && js.contains("\"success\":true"));
    }
}
