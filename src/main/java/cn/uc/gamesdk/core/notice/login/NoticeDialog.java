package cn.uc.gamesdk.core.notice.login;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.uc.gamesdk.core.notice.NoticeDialogConfig;
import cn.uc.gamesdk.core.notice.NoticeDialogManager;
import cn.uc.gamesdk.lib.common.Callback;

/**
 * 登录公告对话框
 */
public class NoticeDialog extends Dialog {

    private final NoticeDialogLayout layout;
    private NoticeDialogConfig config;
    private View noticeView;

    private NoticeDialog(Activity activity, Callback<String> callback) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        layout = new NoticeDialogLayout(activity, callback);
        setContentView(layout);
    }

    public static NoticeDialog create(Activity activity, Callback<String> callback) {
        return new NoticeDialog(activity, callback);
    }

    public void setNoticeView(View view) {
        noticeView = view;
        layout.setContent(view);
    }

    public View getContentView() {
        return noticeView;
    }

    public NoticeDialogConfig getConfig() {
        if (config == null) {
            config = NoticeDialogManager.getInstance().createConfig();
        }
        return config;
    }

    public void applyConfig(NoticeDialogConfig c) {
        config = c;
        layout.applyConfig(c);
    }

    /**
     * 以文字显示公告的详细内容
     */
    public void showContent(String content) {
        TextView text = new TextView(getContext());
        text.setText(content);
        text.setTextColor(Color.parseColor(getConfig().contentConfig.textColor));
        text.setTextSize(getConfig().contentConfig.textSize);
        layout.setContent(text);
    }

    /**
     * 登录状态变化后, 为之前状态显示的公告不再显示
     */
    public void onLoginStateChanged() {
        dismiss();
    }
}
