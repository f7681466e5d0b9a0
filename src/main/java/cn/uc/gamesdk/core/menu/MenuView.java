/*
 * Horizontal floating-ball menu on a dark, semi-transparent background. setData rebuilds every
 * item from MenuData; each item is tagged with its MenuItemInfo, shares the one click listener,
 * and gets a hidden red-dot TextView styled from its bubble and tagged RED_DOT.
 */
package cn.uc.gamesdk.core.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.lib.menu.MenuBubble;
import cn.uc.gamesdk.lib.menu.MenuData;
import cn.uc.gamesdk.lib.menu.MenuItemInfo;
import cn.uc.gamesdk.lib.util.display.DimensionUtil;

/**
 * 悬浮球菜单: 一行菜单项, 每项带一个提醒气泡(红点), tag 为该项的 MenuItemInfo
 */
public class MenuView extends LinearLayout {

    /** 菜单项中红点视图的tag */
    public static final String RED_DOT = "redDot";

    private final View.OnClickListener clickListener;

    public MenuView(Context context, View.OnClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;
        setOrientation(LinearLayout.HORIZONTAL);
        // An ARGB color with alpha 0xcc, about 80% opaque, over dark gray.
        setBackgroundColor(0xcc222222);
    }

    public void setData(MenuData data) {
        // Old items are always removed first, so null data leaves an empty bar.
        removeAllViews();
        if (data == null) {
            return;
        }
        for (MenuItemInfo info : data.getItems()) {
            MenuItemView item = new MenuItemView(getContext(), info, data.getColumnCount());
            item.setTag(info);
            item.setOnClickListener(clickListener);
            item.bindTouchListener();
            // The red dot is put inside the item view itself, next to the item's own content.
            item.addView(createRedDot(info.getBubble()), new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.TOP));
            addView(item);
            item.setColumnCount(data.getColumnCount());
        }
    }

    private TextView createRedDot(MenuBubble bubble) {
        TextView dot = new TextView(getContext());
        dot.setTag(RED_DOT);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        // With no bubble, the dot falls back to a red fill, a 1px white border, white text and
        // text size 10.
        bg.setColor(bubble != null ? bubble.getBackgroundColor() : Color.RED);
        bg.setStroke(1, bubble != null ? bubble.getBorderColor() : Color.WHITE);
        dot.setBackground(bg);
        dot.setTextColor(bubble != null ? bubble.getFontColor() : Color.WHITE);
        // The one-argument setTextSize treats the value as sp.
        dot.setTextSize(bubble != null ? bubble.getFontSize() : 10);
        dot.setGravity(Gravity.CENTER);
        // An 8-unit minimum size converted by DimensionUtil.toPx, keeping the dot visible even
        // with no text.
        dot.setMinWidth(DimensionUtil.toPx(8));
        dot.setMinHeight(DimensionUtil.toPx(8));
        // Starts hidden; the RED_DOT tag lets it be found within its item through findViewWithTag.
        dot.setVisibility(View.GONE);
        return dot;
    }
}
