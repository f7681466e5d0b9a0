/*
 * Parses the remote setting msgIdList, a JSON array of integers, into a new list on every call.
 */
package cn.uc.gamesdk.core.q.display;

import cn.uc.gamesdk.lib.config.RemoteConfig;
import cn.uc.gamesdk.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 服务器配置的消息类型(msgIdList, 如[100,101]), 这些类型的消息不属于某个游戏
 */
public class MessageIdList {

    private static final String TAG = "MessageIdList";

    public static List<Integer> getIds() {
        List<Integer> ids = new ArrayList<Integer>();
        String text = RemoteConfig.getInstance().getString("msgIdList");
        // A missing or empty setting yields an empty list.
        if (text != null && text.length() > 0) {
            try {
                JSONArray arr = new JSONArray(text);
                for (int i = 0; i < arr.length(); i++) {
                    ids.add(arr.getInt(i));
                }
            } catch (JSONException e) {
                Logger.error(TAG, "getIds", "配置格式有误:" + text);
            }
        }
        return ids;
    }
}
