package cn.uc.gamesdk.core.pay.alipay;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseHelper {

    /**
     * 把 k=v;k=v 形式的支付结果转成JSON，值两边的{}去掉
     */
    public static JSONObject string2JSON(String src, String split) throws JSONException {
        JSONObject json = new JSONObject();
        for (String pair : src.split(split)) {
            int i = pair.indexOf('=');
            if (i <= 0) {
                continue;
            }
            String value = pair.substring(i + 1);
            if (value.startsWith("{") && value.endsWith("}")) {
                value = value.substring(1, value.length() - 1);
            }
            json.put(pair.substring(0, i).trim(), value);
        }
        return json;
    }
}
