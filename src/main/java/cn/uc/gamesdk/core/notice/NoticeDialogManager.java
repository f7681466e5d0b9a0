package cn.uc.gamesdk.core.notice;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.display.DimensionUtil;

/**
 * 公告对话框(工作类型7): 按配置显示标题, 内容和按钮. 对话框关闭时一并关闭承载它的SDK界面.
 */
public class NoticeDialogManager {

    private static final String TAG = "NoticeDialogManager";
    private static final NoticeDialogManager instance = new NoticeDialogManager();
    private static Dialog current = null;

    private NoticeDialogManager() {
    }

    public static NoticeDialogManager getInstance() {
        return instance;
    }

    /**
     * 默认配置: 标题18号字, 内容15号字, 按钮"确定"
     */
    public NoticeDialogConfig createConfig() {
        NoticeDialogConfig config = new NoticeDialogConfig();
        config.titleConfig.textSize = 18;
        config.titleConfig.textColor = "#333333";
        config.contentConfig.textSize = 15;
        config.contentConfig.textColor = "#666666";
        config.btnConfig.text = "确定";
        config.btnConfig.textColor = "#ffffff";
        return config;
    }

    public static void show(final Activity a, NoticeDialogConfig c) {
        if (a == null || c == null) {
            Logger.warn(TAG, "show", "activity或配置为空");
            return;
        }
        if (current != null && current.isShowing()) {
            current.dismiss();
        }
        final Dialog dialog = new Dialog(a);
        LinearLayout layout = new LinearLayout(a);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        int pad = DimensionUtil.toPx(16);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(textView(a, c.titleConfig.text, c.titleConfig.textSize, c.titleConfig.textColor, c.titleConfig.visibile));
        layout.addView(textView(a, c.contentConfig.text, c.contentConfig.textSize, c.contentConfig.textColor, c.contentConfig.visibile));
        Button button = new Button(a);
        button.setText(c.btnConfig.text);
        button.setTextColor(Color.parseColor(c.btnConfig.textColor));
        button.setBackgroundColor(Color.parseColor("#ff8800"));
        button.setVisibility(c.btnConfig.visibile ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layout.addView(button);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // 被新公告替换的对话框不关闭SDK界面
                if (current == dialog) {
                    current = null;
                    if (SdkViewCtrl.getInstance().getActivity() == a) {
                        SdkViewCtrl.getInstance().finishActivity();
                    }
                }
            }
        });
        current = dialog;
        dialog.show();
    }

    private static TextView textView(Activity a, String text, int size, String color, boolean visible) {
        TextView tv = new TextView(a);
        tv.setText(text);
        tv.setTextSize(size);
        tv.setTextColor(Color.parseColor(color));
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setVisibility(visible ? View.VISIBLE : View.GONE);
        return tv;
    }
}
