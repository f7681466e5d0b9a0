/*
 * Routes calls from a WebView page to Service objects registered by name and sends results back as
 * JavaScript. The exec JavaScript interface and the bridge URLs intercepted by attach's
 * WebViewClient both go through dispatch, which parses the argument JSON, looks up the service,
 * and runs synchronous actions inline or others through TaskRunner. deliver then drops NO_RESULT
 * results, which the service answers later through its ctx link to this bridge, and otherwise
 * calls the page back via sendJavascript on the main thread.
 */
package cn.uc.gamesdk.core.bridge.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.uc.gamesdk.core.bridge.ngJsBridge.BusinessUtils;
import cn.uc.gamesdk.core.bridge.service.PayService;
import cn.uc.gamesdk.core.bridge.service.PhoneService;
import cn.uc.gamesdk.core.bridge.service.SdkServerService;
import cn.uc.gamesdk.core.bridge.service.ServiceResultConverter;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.task.TaskRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK网页的JS接口(window.sdkNative)。网页调用 sdkNative.exec(service, action, argsJson, callbackId)，
 * 或打开 ucgamesdk://bridge/服务/方法/k=v&k=v 形式的地址(参数callbackId为回调id)。
 * 同步的方法直接返回结果JSON，其余在工作线程中执行，结果通过 sdkBridge.onResult 回调网页。
 */
public class JsBridge {

    private static final String TAG = "JsBridge";
    public static final String JS_NAME = "sdkNative";
    public static final String URL_PREFIX = "ucgamesdk://bridge/";

    private final Context context;
    private final WebView webView;
    /**
     * Main-looper handler so evaluateJavascript is called on the UI thread even for results from
     * worker threads.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by the exec service name or the first URL path segment; registering the same name
     * again replaces the earlier service.
     */
    private final Map<String, Service> services = new HashMap<String, Service>();

    public JsBridge(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
        register("PayService", new PayService());
        register("PhoneService", new PhoneService());
        register("SdkServerService", new SdkServerService());
    }

    /**
     * 给网页加上JS接口，并由它处理网页打开的桥地址
     */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public static JsBridge attach(Context context, WebView webView) {
        final JsBridge bridge = new JsBridge(context, webView);
        webView.addJavascriptInterface(bridge, JS_NAME);
        // Replaces any WebViewClient set earlier on this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading bridge URLs; other URLs load
                // normally.
                return bridge.handleUrl(url);
            }
        });
        return bridge;
    }

    public void register(String name, Service service) {
        // Gives the service a back-reference so it can send deferred results itself.
        service.ctx = this;
        services.put(name, service);
    }

    public Context getContext() {
        return context;
    }

    public void runOnUiThread(Runnable r) {
        // Runs immediately when already on the main thread, else queues to it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    /** 在网页中执行脚本 */
    public void sendJavascript(final String js) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.evaluateJavascript(js, null);
                }
            }
        });
    }

    /**
     * 网页的调用。同步方法返回结果JSON；异步方法返回""，结果稍后回调
     */
    @JavascriptInterface
    public String exec(String service, String action, String args, String callbackId) {
        // callbackAlways is false, so synchronous results are only returned, not called back;
        // asynchronous ones still call back because the worker passes true.
        ServiceResult result = dispatch(service, action, args, callbackId, false);
        return result == null ? "" : result.toString();
    }

    /**
     * 处理网页打开的桥地址，结果都通过回调交给网页；不是桥地址时返回false
     */
    public boolean handleUrl(String url) {
        if (url == null || !url.startsWith(URL_PREFIX)) {
            return false;
        }
        // With bridge as the host, the prefix plus PayService/pay/a=1&callbackId=5 yields segments
        // PayService, pay and a=1&callbackId=5.
        List<String> segments = Uri.parse(url).getPathSegments();
        if (segments.size() < 2) {
            Logger.warn(TAG, "handleUrl", "桥地址缺少服务或方法:" + url);
            // Malformed bridge URLs are still consumed so the WebView does not try to load them.
            return true;
        }
        // Parameters are parsed only when a third segment exists; callbackId is removed from args
        // and becomes the callback id, or null if absent.
        JSONObject args = segments.size() > 2 ? BusinessUtils.getParamsInUrl(url, true) : new JSONObject();
        String callbackId = (String) args.remove("callbackId");
        dispatch(segments.get(0), segments.get(1), args.toString(), callbackId, true);
        return true;
    }

    private ServiceResult dispatch(final String name, final String action, String args, final String callbackId,
                                   final boolean callbackAlways) {
        final Service service = services.get(name);
        final JSONObject argsJson;
        try {
            // Null or empty args become an empty object; unparsable args give an error result
            // without calling the service.
            argsJson = args == null || args.length() == 0 ? new JSONObject() : new JSONObject(args);
        } catch (JSONException e) {
            return deliver(ServiceResultConverter.toErrorResult("exec", e), callbackId, callbackAlways);
        }
        if (service == null) {
            // An unknown service name gets the action-not-found result.
            return deliver(ServiceResultConverter.toActionNotFoundResult(name, action), callbackId, callbackAlways);
        }
        if (service.isSynch(action)) {
            return deliver(run(service, name, action, argsJson, callbackId), callbackId, callbackAlways);
        }
        // Asynchronous actions always call back, whatever callbackAlways was, and dispatch returns
        // null, which exec turns into an empty string.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                deliver(JsBridge.this.run(service, name, action, argsJson, callbackId), callbackId, true);
            }
        });
        return null;
    }

    private ServiceResult run(Service service, String name, String action, JSONObject args, String callbackId) {
        ServiceResult result;
        try {
            // Any exception becomes an error result and a null return becomes action-not-found, so
            // a null from execute is not passed on.
            result = service.execute(action, args, callbackId);
        } catch (Exception e) {
            Logger.error(TAG, "exec", name + "." + action + "执行出错", e);
            return ServiceResultConverter.toErrorResult(action, e);
        }
        return result == null ? ServiceResultConverter.toActionNotFoundResult(name, action) : result;
    }

    /**
     * NO_RESULT的结果由Service稍后自己回调；其余按需回调网页
     */
    private ServiceResult deliver(ServiceResult result, String callbackId, boolean callback) {
        // NO_RESULT gives null, which exec turns into an empty string.
        if (result.getStatus() == ServiceResult.Status.NO_RESULT) {
            return null;
        }
        if (callback) {
            // Goes through sendJavascript, so a callback made from a worker thread still runs on
            // the UI thread.
            sendJavascript(result.toSuccessCallbackString(callbackId));
        }
        return result;
    }
}
