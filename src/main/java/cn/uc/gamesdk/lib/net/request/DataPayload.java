/*
 * Pairs a session id with a JSON array; the setters store the given objects as they are, with no
 * copy.
 */
package cn.uc.gamesdk.lib.net.request;

import org.json.JSONArray;

/**
 * 游戏数据上报的请求
 */
public class DataPayload {

    private String sid;
    private JSONArray data;

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setData(JSONArray data) {
        this.data = data;
    }
}
