package cn.uc.gamesdk.core.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.uc.gamesdk.core.bridge.WebBridge;
import cn.uc.gamesdk.core.bridge.api.JsBridge;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.text.StringUtils;

/**
 * SDK界面中的网页(工作类型6): 打开参数"url"的页面, "orientation"为页面方向(见PageNavigator).
 * 返回键先在网页中后退, 再回到之前打开的页面, 最后关闭SDK界面.
 */
public class WebPageView implements WebBridge {

    private static final String TAG = "WebPageView";

    protected final Activity activity;
    protected final LinearLayout root;
    protected final WebView webView;
    protected Bundle data;
    private String loadedUrl = null;

    @SuppressLint("SetJavaScriptEnabled")
    public WebPageView(Activity activity, Bundle bundle) {
        this.activity = activity;
        this.data = bundle;
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        JsBridge.attach(activity, webView);
        if (bundle != null && bundle.getBoolean("isHardwareAccelerated")) {
            webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        }
        initViews();
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * 子类在网页之上加入自己的控件(网页已带SDK的JS接口)
     */
    protected void initViews() {
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public void addView() {
        if (root.getParent() == null) {
            activity.setContentView(root);
        }
        if (data != null && data.containsKey("orientation")) {
            activity.setRequestedOrientation(data.getInt("orientation"));
        }
        String url = data == null ? null : data.getString("url");
        if (StringUtils.isEmpty(url)) {
            Logger.warn(TAG, "addView", "页面地址为空");
            return;
        }
        if (!url.equals(loadedUrl)) {
            if (loadedUrl != null) {
                ViewHistory.push(loadedUrl);
            }
            load(url);
        }
    }

    private void load(String url) {
        Logger.debug(TAG, "load", url);
        loadedUrl = url;
        webView.loadUrl(url);
    }

    @Override
    public void onNewIntent(Intent i) {
        Bundle b = i == null ? null : i.getBundleExtra("data");
        if (b != null) {
            data = b;
        }
    }

    @Override
    public void onResume() {
        webView.onResume();
    }

    @Override
    public void onPause() {
        webView.onPause();
    }

    @Override
    public void onStop() {
        webView.stopLoading();
    }

    @Override
    public void onLowMemory() {
        webView.clearCache(false);
    }

    @Override
    public boolean isShowing() {
        return root.getParent() != null;
    }

    @Override
    public boolean onKeyDown(int code, KeyEvent e) {
        if (code != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        String previous = ViewHistory.pop();
        if (previous != null) {
            load(previous);
            return true;
        }
        SdkViewCtrl.getInstance().finishActivity();
        return true;
    }

    @Override
    public void finish() {
        if (root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        webView.stopLoading();
        webView.destroy();
    }
}
