/*
 * Holds the type and template name of one template entry. optString turns a missing key into an
 * empty string instead of throwing.
 */
package cn.uc.gamesdk.core.q.display;

import org.json.JSONObject;

/**
 * 一个消息显示模板(templ_data中的一项)
 */
public class DisplayMode {
    String type;
    String templateName;

    public DisplayMode(JSONObject item) {
        type = item.optString("type");
        templateName = item.optString("templ_name");
    }
}
