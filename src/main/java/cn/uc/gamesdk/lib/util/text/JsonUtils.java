/*
 * Reads typed values from a JSONObject and returns the caller's default when the object, the key
 * or the value is null or absent.
 */
package cn.uc.gamesdk.lib.util.text;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON取值工具: 字段缺失或为null时返回默认值
 */
public class JsonUtils {

    public static String getString(JSONObject json, String key, String def) {
        if (json == null || key == null || !json.has(key) || json.isNull(key)) {
            return def;
        }
        // optString converts non-string values to text, so a number 5 comes back as "5".
        return json.optString(key, def);
    }

    public static int getInt(JSONObject json, String key, int def) {
        if (json == null || key == null || json.isNull(key)) {
            return def;
        }
        // A string such as "12" is converted to 12; text that is not a number yields def.
        return json.optInt(key, def);
    }

    public static long getLong(JSONObject json, String key, long def) {
        if (json == null || key == null || json.isNull(key)) {
            return def;
        }
        return json.optLong(key, def);
    }

    public static JSONArray getArray(JSONObject json, String key, JSONArray def) {
        if (json == null || key == null) {
            return def;
        }
        JSONArray arr = json.optJSONArray(key);
        return arr == null ? def : arr;
    }
}
