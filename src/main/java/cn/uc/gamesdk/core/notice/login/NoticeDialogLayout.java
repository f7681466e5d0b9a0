package cn.uc.gamesdk.core.notice.login;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.uc.gamesdk.core.notice.NoticeDialogConfig;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.util.display.DimensionUtil;

/**
 * 公告对话框的布局: 标题、公告内容和关闭按钮
 */
public class NoticeDialogLayout extends LinearLayout {

    private final TextView titleView;
    private final FrameLayout contentFrame;
    private final Button closeButton;

    public NoticeDialogLayout(Context context, final Callback<String> callback) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = DimensionUtil.toPx(16);
        setPadding(pad, pad, pad, pad);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ScrollView scroll = new ScrollView(context);
        contentFrame = new FrameLayout(context);
        scroll.addView(contentFrame);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        lp.topMargin = pad;
        lp.bottomMargin = pad;
        addView(scroll, lp);

        closeButton = new Button(context);
        closeButton.setBackgroundColor(Color.parseColor("#ff8800"));
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.callback(NoticeCtrl.NoticeAction.CLOSE_NOTICE_ACTION, null);
            }
        });
        addView(closeButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setContent(View content) {
        contentFrame.removeAllViews();
        if (content != null) {
            contentFrame.addView(content);
        }
    }

    public void applyConfig(NoticeDialogConfig c) {
        titleView.setText(c.titleConfig.text);
        titleView.setTextSize(c.titleConfig.textSize);
        titleView.setTextColor(Color.parseColor(c.titleConfig.textColor));
        titleView.setVisibility(c.titleConfig.visibile ? VISIBLE : GONE);
        closeButton.setText(c.btnConfig.text);
        closeButton.setTextColor(Color.parseColor(c.btnConfig.textColor));
        closeButton.setVisibility(c.btnConfig.visibile ? VISIBLE : GONE);
    }
}
