import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import cn.uc.gamesdk.core.bridge.api.JsBridge;
import cn.uc.gamesdk.core.bridge.assist.UrlWithParams;
import cn.uc.gamesdk.core.bridge.ngJsBridge.BusinessUtils;
import cn.uc.gamesdk.core.control.ApiCheckCtrl;
import cn.uc.gamesdk.core.control.ExternalDataCtrl;
import cn.uc.gamesdk.core.control.RoleInfoCtrl;
import cn.uc.gamesdk.core.pay.PayController;
import cn.uc.gamesdk.core.server.CommonCtrl;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.common.GameParams;
import cn.uc.gamesdk.lib.config.RemoteConfig;
import cn.uc.gamesdk.lib.info.PaymentInfo;
import cn.uc.gamesdk.lib.net.ApiResult;
import stubserver.GameServices;
import stubserver.SdkServer;

/** The example game's part in the Server jobs: server calls, game data, call limit, role; the pages' bridge. */
final class ServerScenes {

    private ServerScenes() {
    }

    static void run(ExampleGame game, SdkServer server) throws Exception {
        String savedSid = GameConfig.sid;
        GameParams savedParams = GameConfig.gameParams;
        GameConfig.sid = server.openSession(1001, "demo").sid;
        ExampleGame.print("signed in on the stand-in as demo (ucid 1001)");
        serverScenes(server);
        bridgeScenes(game, server);
        GameConfig.sid = savedSid;
        GameConfig.gameParams = savedParams;
    }

    /** Issue 3. */
    private static void serverScenes(SdkServer server) throws Exception {
        ApiResult r = CommonCtrl.callSdkServer(new JSONObject()
                .put("service", "pay.order.create").put("data", new JSONObject().put("amount", 6).put("roleName", "勇者")));
        ExampleGame.print("callSdkServer pay.order.create amount 6: code " + r.getCode() + ", data " + r.getData());
        r = CommonCtrl.callSdkServer(new JSONObject().put("service", "game.unknown"));
        ExampleGame.print("callSdkServer game.unknown: code " + r.getCode() + ", " + r.getMessage());

        List<JSONObject> kept = GameServices.gameData(server);
        ExternalDataCtrl.submitExternalData("level", new JSONObject().put("lv", 12).put("exp", 3400));
        for (int i = 0; i < 100 && kept.isEmpty(); i++) {
            Thread.sleep(50);
        }
        ExampleGame.print("submitExternalData level {lv:12, exp:3400}: server keeps " + kept);

        GameConfig.apiMaxCallCount = 2;
        GameConfig.apiCallPeriodSeconds = 10;
        StringBuilder calls = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            calls.append(ApiCheckCtrl.allowCall("submitExtendData", null)).append(' ');
        }
        ExampleGame.print("allowCall submitExtendData x3 (2 per 10 s): " + calls.toString().trim());

        StringBuilder errors = new StringBuilder();
        boolean ok = RoleInfoCtrl.validateAndSetRoleInfo("一区", "r-1001", "勇者", errors);
        ExampleGame.print("validateAndSetRoleInfo(一区, r-1001, 勇者): " + ok + ", role " + GameConfig.roleInfo.getRoleName()
                + "@" + GameConfig.roleInfo.getZoneName());
        errors.setLength(0);
        ok = RoleInfoCtrl.validateAndSetRoleInfo("一区", "", null, errors);
        ExampleGame.print("validateAndSetRoleInfo(一区, \"\", null): " + ok + ", errorInfo: " + errors.toString().replace("\n", " | "));
    }

    /** Issue 16: what an SDK page calls through its JS interface (sdkNative.exec) or a bridge URL. */
    private static void bridgeScenes(ExampleGame game, SdkServer server) throws Exception {
        WebView page = new WebView(game);
        JsBridge bridge = JsBridge.attach(game, page);

        bridge.exec("SdkServerService", "callSdkServer",
                "{\"service\":\"pay.order.create\",\"data\":{\"amount\":30,\"roleName\":\"勇者\"}}", "s1");
        ExampleGame.print("page callSdkServer pay.order.create amount 30 -> " + awaitScript(page, "s1"));
        bridge.exec("SdkServerService", "callSdkServer", "{\"service\":\"game.unknown\"}", "s2");
        ExampleGame.print("page callSdkServer game.unknown -> " + awaitScript(page, "s2"));

        PaymentInfo payment = new PaymentInfo();
        payment.setAmount(30f);
        payment.setTransactionNumCP("cp-20261213-01");
        payment.setCustomInfo("gift=1");
        GameConfig.paymentInfo = payment;
        PayController.setPayListener((code, order) -> ExampleGame.print("game pay callback: code " + code
                + ", order " + order.getOrderId() + ", amount " + order.getOrderAmount() + ", " + order.getPayWayName()));
        String info = bridge.exec("PayService", "getPaymentInfo", "{}", "p1");
        ExampleGame.print("page getPaymentInfo -> " + info);
        bridge.exec("SdkServerService", "callSdkServer", new JSONObject().put("service", "pay.order.create")
                .put("data", new JSONObject(info).getJSONObject("data")).toString(), "p2");
        JSONObject order = new JSONObject(awaitScript(page, "p2")).getJSONObject("data");
        ExampleGame.print("page order: " + order);
        bridge.exec("PayService", "alixPay", new JSONObject().put("payInfo", order.getString("payInfo")).toString(), "p3");
        ExampleGame.print("page alixPay -> " + awaitScript(page, "p3"));
        ExampleGame.print("page payNotifyCp -> " + bridge.exec("PayService", "payNotifyCp", new JSONObject()
                .put("orderId", order.getString("orderId")).put("orderAmount", order.getDouble("amount"))
                .put("payWay", 1).put("payWayName", "支付宝").put("code", 0).toString(), "p4"));
        ShadowLooper.idleMainLooper();

        // The device: a ready SIM and the SMS permission (Robolectric's shadows).
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        ExampleGame.print("page smsSendMessage 10690 -> " + bridge.exec("PhoneService", "smsSendMessage",
                "{\"dstAddr\":\"10690\",\"text\":\"bind 1001\"}", "m1"));
        SmsManager sms = SmsManager.getDefault();
        ExampleGame.print("SmsManager sent: " + shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress()
                + " \"" + shadowOf(sms).getLastSentTextMessageParams().getText() + "\"");
        ExampleGame.print("page smsSendMessage without number -> " + bridge.exec("PhoneService", "smsSendMessage",
                "{\"text\":\"bind 1001\"}", "m2"));

        GameParams params = new GameParams();
        params.setGameId(1001);
        params.setCpId("cp-7");
        GameConfig.gameParams = params;
        server.setConfig("url_params", "{\"http://pages.example/\":{\"sid\":\"\",\"gameid\":\"\",\"rolename\":\"\",\"from\":\"game\"}}");
        RemoteConfig.getInstance().reload();
        String url = "http://pages.example/gift?gameid=1&tab=2#!/list";
        ExampleGame.print("appendParamsForUrl " + url + " -> " + UrlWithParams.getInstance().appendParamsForUrl(url));
        String bridgeUrl = BusinessUtils.insertParamsToUrl(new JSONObject().put("callbackId", "u1"),
                JsBridge.URL_PREFIX + "PayService/getSupports", false, true);
        ExampleGame.print("bridge URL " + bridgeUrl + " params " + BusinessUtils.getParamsInUrl(bridgeUrl, true));
        bridge.handleUrl(bridgeUrl);
        ExampleGame.print("page opens it -> " + awaitScript(page, "u1"));

        ExampleGame.print("page PayService.refund -> " + bridge.exec("PayService", "refund", "{}", "x1"));
    }

    /** The result in the next script the bridge runs in the page for this callback id. */
    private static String awaitScript(WebView page, String callbackId) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            String js = shadowOf(page).getLastEvaluatedJavascript();
            if (js != null && js.contains("\"" + callbackId + "\"")) {
                return js.substring(js.indexOf(',') + 1, js.lastIndexOf(','));
            }
            Thread.sleep(25);
        }
        return "(no answer)";
    }
}
