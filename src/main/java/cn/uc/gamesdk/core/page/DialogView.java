package cn.uc.gamesdk.core.page;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.display.DimensionUtil;
import cn.uc.gamesdk.lib.util.text.StringUtils;

/**
 * 对话框中的网页(工作类型9): 打开参数"url"的页面; 返回键先在网页中后退, 再关闭对话框和SDK界面
 */
public class DialogView extends WebPageView {

    private static final String TAG = "DialogView";

    private final Dialog dialog;
    private String loadedUrl = null;

    public DialogView(Activity activity, Bundle bundle) {
        super(activity, bundle);
        dialog = new Dialog(activity);
        dialog.setContentView(root);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                return event.getAction() == KeyEvent.ACTION_DOWN && onKeyDown(keyCode, event);
            }
        });
    }

    @Override
    public void addView() {
        if (!dialog.isShowing()) {
            dialog.show();
            dialog.getWindow().setLayout(DimensionUtil.toPx(320), DimensionUtil.toPx(400));
        }
        String url = data == null ? null : data.getString("url");
        if (StringUtils.isEmpty(url)) {
            Logger.warn(TAG, "addView", "页面地址为空");
        } else if (!url.equals(loadedUrl)) {
            loadedUrl = url;
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean isShowing() {
        return dialog.isShowing();
    }

    @Override
    public boolean onKeyDown(int code, KeyEvent e) {
        if (code != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            SdkViewCtrl.getInstance().finishActivity();
        }
        return true;
    }

    @Override
    public void finish() {
        dialog.dismiss();
        webView.destroy();
    }
}
