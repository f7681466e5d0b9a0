/*
 * Abstract base for native services that pages reach through the bridge; subclasses run each named
 * action in execute and return a ServiceResult.
 */
package cn.uc.gamesdk.core.bridge.api;

import org.json.JSONObject;

/**
 * 网页通过JsBridge调用的本地服务
 */
public abstract class Service {

    /** 所在的网页桥，由JsBridge注册时设置 */
    protected JsBridge ctx;

    public abstract ServiceResult execute(String action, JSONObject args, String callbackId);

    /** action是否在调用线程中同步执行，否则在工作线程中执行后回调网页 */
    public abstract boolean isSynch(String action);
}
