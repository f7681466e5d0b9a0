/*
 * Advert element that loads the remoteNoticeUrl page in a WebView filling the element; refresh
 * reloads it and stop halts loading.
 */
package cn.uc.gamesdk.core.advert.element;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.uc.gamesdk.core.advert.AdvElement;

import org.json.JSONObject;

/**
 * 远程公告元素: 在WebView中显示remoteNoticeUrl的网页
 */
public class RemoteNoticeElement extends AdvElement {

    private final WebView webView;
    private final String url;

    public RemoteNoticeElement(Context context, JSONObject item) {
        super(context, item);
        url = item.optString("remoteNoticeUrl");
        webView = new WebView(context);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        refresh();
    }

    @Override
    public void refresh() {
        webView.loadUrl(url);
    }

    /**
     * 停止加载网页
     */
    public void stop() {
        webView.stopLoading();
    }
}
