/*
 * Stand-in for the SDK's server: the pay order service (see SdkServer). An order is made from what the
 * page sends (amount, role, the game's transaction number) for the signed-in account and kept unpaid;
 * the payment itself is the billing stand-in's (stubs/billing), which answers "not paid".
 */
package stubserver;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

public final class PayServices {

    private PayServices() {
    }

    static void register(final SdkServer server) {
        final AtomicInteger next = new AtomicInteger(1);
        server.register("pay.order.create", call -> {
            SdkServer.Session s = server.requireSession(call);
            double amount = call.data.optDouble("amount", 0);
            if (!(amount > 0)) {
                throw new SdkServer.Fault(10, "充值金额无效");
            }
            String orderId = "UO" + s.ucid + "-" + next.getAndIncrement();
            String payInfo = "out_trade_no=" + orderId + "&total_fee=" + String.format("%.2f", amount)
                    + "&subject=" + call.data.optString("roleName") + "@" + call.data.optString("transactionNumCP");
            return new JSONObject().put("orderId", orderId).put("amount", amount).put("state", "unpaid")
                    .put("payInfo", payInfo);
        });
    }
}
