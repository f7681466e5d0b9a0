/*
 * Calls the JavaScript bridge directly, as a page would, through exec with a service, an action,
 * JSON args and a callback id. Asynchronous replies are read from the last script evaluated in the
 * shadowed WebView. setUp attaches the bridge to a WebView in a plain Activity and opens a stub
 * session whose sid becomes GameConfig.sid. It also registers a test.who handler that counts calls
 * and echoes the session's account and the decrypted password, and sets a service config that
 * marks that password field with securityFmt 1. Tests cover server calls with key rotation and an
 * unknown service, a page-driven pay flow, sending SMS, and unknown actions or services.
 */
package cn.uc.gamesdk.core.bridge.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import billing.Billing;
import cn.uc.gamesdk.TestSdk;
import cn.uc.gamesdk.core.control.RoleInfoCtrl;
import cn.uc.gamesdk.core.pay.PayController;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.info.OrderInfo;
import cn.uc.gamesdk.lib.info.PaymentInfo;
import cn.uc.gamesdk.lib.util.security.RsaEncryptor;
import stubserver.SdkServer;

/** A page's bridge calls. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    private SdkServer server;
    private WebView webView;
    private JsBridge bridge;
    /**
     * Counts test.who calls. It is reset before the key-rotation step to check how many attempts
     * were made.
     */
    private int calls;

    @Before
    public void setUp() throws Exception {
        server = TestSdk.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        bridge = JsBridge.attach(activity, webView);
        GameConfig.sid = server.openSession(5, "carol").sid;
        server.register("test.who", call -> {
            calls++;
            SdkServer.Session s = server.requireSession(call);
            // requireSession ties the reply to the sid sent with the call, and decryptPassword
            // undoes the field encryption, so the echoed values prove both were applied.
            return new JSONObject().put("account", s.account).put("pw", server.decryptPassword(call.data.getString("password")));
        });
        // securityFmt 1 on the password field is what makes the client encrypt that field when
        // calling test.who.
        server.setConfig("sdkServer_service_config",
                "[{\"service\":\"test.who\",\"fields\":[{\"name\":\"password\",\"securityFmt\":1}]}]");
    }

    @After
    public void tearDown() {
        server.stop();
        Billing.setPaidForTest(false);
    }

    /** Waits for the next script the bridge sends to the page. */
    private JSONObject awaitCallback(String callbackId) throws Exception {
        // Runs up to 200 rounds of 25 ms, about 5 seconds, then throws an AssertionError.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            // Matches the quoted id anywhere in the script and parses the text from its first '{'
            // to its last '}'. This assumes the script carries a single JSON object argument.
            if (js != null && js.contains("\"" + callbackId + "\"")) {
                return new JSONObject(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1));
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no callback " + callbackId);
    }

    @Test
    public void serverCallFromPageAddsSidAndEncryptsPassword() throws Exception {
        String call = "{\"service\":\"test.who\",\"data\":{\"password\":\"秘密\"}}";
        // For this call exec returns an empty string at once. The real reply arrives later as a
        // script containing the callback id.
        assertEquals("", bridge.exec("SdkServerService", "callSdkServer", call, "s1"));
        JSONObject reply = awaitCallback("s1");
        assertEquals(1, reply.getInt("code"));
        assertEquals("carol", reply.getJSONObject("data").getString("account"));
        assertEquals("秘密", reply.getJSONObject("data").getString("pw"));

        // the server's key changed: the 133 reply makes the client fetch the new key and try once more
        assertTrue(RsaEncryptor.isLoaded());
        server.rotateKey();
        calls = 0;
        bridge.exec("SdkServerService", "callSdkServer", call, "s2");
        assertEquals("秘密", awaitCallback("s2").getJSONObject("data").getString("pw"));
        // calls was zeroed just before, so 2 means exactly one rejected attempt and one retry.
        assertEquals(2, calls);

        // An unregistered service comes back with success false and the service name in msg.
        bridge.exec("SdkServerService", "callSdkServer", "{\"service\":\"no.such\"}", "s3");
        JSONObject error = awaitCallback("s3");
        assertEquals(false, error.getBoolean("success"));
        assertTrue(error.getString("msg").contains("no.such"));
    }

    @Test
    public void payFromPageAnswersUnpaidAndNotifiesGame() throws Exception {
        // Sets the payment and role the bridge reads, and records each pay result as
        // code:orderId:amount.
        PaymentInfo payment = new PaymentInfo();
        payment.setAmount(6f);
        payment.setTransactionNumCP("T-1");
        GameConfig.paymentInfo = payment;
        RoleInfoCtrl.validateAndSetRoleInfo("二区", "r-2", "法师", new StringBuilder());
        final List<String> told = new ArrayList<String>();
        PayController.setPayListener((code, order) -> told.add(code + ":" + order.getOrderId() + ":" + order.getOrderAmount()));

        // getPaymentInfo answers synchronously: exec returns the JSON reply, with the role name
        // and amount inside data.
        JSONObject info = new JSONObject(bridge.exec("PayService", "getPaymentInfo", "{}", "p1")).getJSONObject("data");
        assertEquals("法师", info.getString("roleName"));
        assertEquals(6.0, info.getDouble("amount"), 0.001);

        // Creates the order by passing the payment info unchanged to the server's order service.
        bridge.exec("SdkServerService", "callSdkServer", new JSONObject().put("service", "pay.order.create")
                .put("data", info).toString(), "p2");
        JSONObject order = awaitCallback("p2").getJSONObject("data");

        // The pay action receives the order's payInfo. Its reply names the order id as
        // out_trade_no, and the test name calls this the unpaid answer.
        bridge.exec("PayService", "alixPay", new JSONObject().put("payInfo", order.getString("payInfo")).toString(), "p3");
        JSONObject paid = awaitCallback("p3").getJSONObject("data");
        assertEquals("6001", paid.getString("resultStatus"));
        assertEquals("out_trade_no=" + order.getString("orderId"), paid.getString("result"));

        // payNotifyCp hands the order to the game's pay listener. Idling the main looper lets it
        // run, and the amount 6 prints as 6.0.
        bridge.exec("PayService", "payNotifyCp", new JSONObject().put("orderId", order.getString("orderId"))
                .put("orderAmount", 6).put("payWay", 1).put("code", 0).toString(), "p4");
        ShadowLooper.idleMainLooper();
        assertEquals("[0:" + order.getString("orderId") + ":6.0]", told.toString());
    }

    @Test
    public void smsFromPageGoesToSmsManager() throws Exception {
        Context app = GameConfig.context;
        // The SIM is made ready and SEND_SMS is granted first, so the send is not refused for
        // either reason.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);

        // The reply is synchronous. On success the SmsManager shadow records the destination and
        // text that were sent.
        JSONObject ok = new JSONObject(bridge.exec("PhoneService", "smsSendMessage",
                "{\"dstAddr\":\"10690\",\"text\":\"bind 42\"}", "m1"));
        assertTrue(ok.getBoolean("success"));
        assertEquals("10690", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("bind 42", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

        // Cleared so the null check below proves the second call sent nothing.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        // Without dstAddr the call reports failure and sends no message.
        JSONObject refused = new JSONObject(bridge.exec("PhoneService", "smsSendMessage", "{\"text\":\"x\"}", "m2"));
        assertEquals(false, refused.getBoolean("success"));
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    public void unknownActionOrServiceIsNotFound() throws Exception {
        // An unknown action on a known service and an unknown service give different messages, and
        // both return synchronously.
        assertTrue(new JSONObject(bridge.exec("PayService", "refund", "{}", "u1")).getString("msg")
                .contains("Action=refund not found"));
        assertTrue(new JSONObject(bridge.exec("NoService", "x", "{}", "u2")).getString("msg")
                .contains("Service=NoService"));
    }
}
