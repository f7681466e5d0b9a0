/*
 * Builds a vertical card with a white background and rounded corners. A × close button sits at the
 * end of the top row, and below it a full-width container holds custom content. Clicking close
 * reports code -2 with EVENT_CLOSE to the callback. applyLayoutConfig sets minimum size and
 * padding from the config.
 */
package cn.uc.gamesdk.core.exdialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.lib.common.Callback;

/**
 * 通用对话框的内容: 右上角的关闭按钮和自定义的内容
 */
public class UniDialogContentView extends LinearLayout {

    /** 关闭按钮发出的事件 */
    private static final int EVENT_CLOSE = 2321;

    private final FrameLayout container;
    private Callback<Integer> callback;

    public UniDialogContentView(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        // An 8dp radius converted to pixels for the screen density, for example 16px at density 2.
        bg.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics()));
        setBackground(bg);

        TextView close = new TextView(activity);
        close.setText("×");
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        close.setTextColor(Color.GRAY);
        close.setGravity(Gravity.CENTER);
        close.setContentDescription("关闭");
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no callback is set, the click does nothing.
                if (callback != null) {
                    callback.callback(-2, EVENT_CLOSE);
                }
            }
        });
        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // END puts the button at the right in left-to-right layouts and at the left in
        // right-to-left ones.
        closeParams.gravity = Gravity.END;
        addView(close, closeParams);

        container = new FrameLayout(activity);
        // Fills the width and wraps the height. Views added through addCustomView are stacked in
        // this FrameLayout and overlap.
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addCustomView(View view) {
        container.addView(view);
    }

    /**
     * 按配置设置大小和内边距
     */
    public void applyLayoutConfig(UniDialogLayoutConfig config) {
        // Width and height are used only when positive, and only as minimums, so larger content
        // can still grow the view. Padding is always applied, so zero values clear any earlier
        // padding.
        if (config.width > 0) {
            setMinimumWidth(config.width);
        }
        if (config.height > 0) {
            setMinimumHeight(config.height);
        }
        setPadding(config.leftPadding, config.topPadding, config.rightPadding,
                config.bottomPadding);
    }

    public void setCallback(Callback<Integer> callback) {
        this.callback = callback;
    }
}
