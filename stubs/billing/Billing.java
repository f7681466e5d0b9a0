/*
 * Stand-in for the payment channel's SDK, which can't be had here: every payment answers "not paid"
 * (resultStatus 6001); only a test's own call to setPaidForTest(true) makes it answer paid (9000).
 * The result has the channel's "k={v};k={v}" form and echoes the order (out_trade_no) it was given.
 */
package billing;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Billing {

    private static volatile boolean paid;

    private Billing() {
    }

    /** For tests only. */
    public static void setPaidForTest(boolean p) {
        paid = p;
    }

    public static String pay(String payInfo) {
        String tradeNo = "";
        if (payInfo != null) {
            Matcher m = Pattern.compile("out_trade_no=\"?([^&\"]*)").matcher(payInfo);
            if (m.find()) {
                tradeNo = m.group(1);
            }
        }
        return paid
                ? "resultStatus={9000};memo={已支付};result={out_trade_no=" + tradeNo + "}"
                : "resultStatus={6001};memo={未支付};result={out_trade_no=" + tradeNo + "}";
    }
}
