/*
 * Abstract base whose subclasses produce the JSON object for a request body.
 */
package cn.uc.gamesdk.lib.request.builder;

import org.json.JSONObject;

/**
 * 请求数据的构造，在发送时调用
 */
public abstract class JsonParamsBuilder {

    public abstract JSONObject build();
}
