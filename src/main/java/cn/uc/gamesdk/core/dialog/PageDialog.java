/*
 * Dialog that makes each page view its whole content. attachView first detaches the view from any
 * old parent, and getWebView searches the current page depth-first for its first WebView.
 */
package cn.uc.gamesdk.core.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * 多页对话框: 每个页面直接作为对话框的内容显示
 */
public class PageDialog extends DynamicDialog {

    public PageDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void attachView(View view) {
        // setContentView cannot take a view that still has a parent, because Android throws when
        // such a view is added again.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        setContentView(view);
    }

    /**
     * 当前页面中的网页
     */
    @Override
    protected WebView getWebView() {
        return findWebView(currentView);
    }

    /**
     * Pre-order search: the view itself if it is a WebView, otherwise the first match among its
     * children in index order. Null input and views with no WebView give null.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView w = findWebView(group.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
