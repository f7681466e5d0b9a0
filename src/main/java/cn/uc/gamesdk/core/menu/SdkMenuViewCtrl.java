package cn.uc.gamesdk.core.menu;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.uc.gamesdk.core.menu2.SdkMenuParser;
import cn.uc.gamesdk.lib.menu.MenuData;
import cn.uc.gamesdk.lib.menu.MenuItemInfo;

/**
 * SDK的悬浮球菜单: 菜单项来自菜单配置, 业务有新消息时显示该项的红点与未读数
 */
public class SdkMenuViewCtrl extends BasicMenuViewCtrl {

    public SdkMenuViewCtrl(Context context, View.OnClickListener clickListener) {
        super(context, clickListener);
    }

    @Override
    protected MenuData createMenuData() {
        return new SdkMenuParser().getMenu(context);
    }

    @Override
    protected boolean isMenuItem(View view) {
        return view instanceof MenuItemView;
    }

    @Override
    protected void onVisibilityChanged(String business, boolean showing) {
        View item = findViewByTag(menuView, business);
        if (item == null) {
            return;
        }
        TextView dot = (TextView) item.findViewWithTag(MenuView.RED_DOT);
        int count = 0;
        if (showing) {
            MenuItemInfo info = (MenuItemInfo) item.getTag();
            count = MenuMsgDisplayCtrl.getNotificationNumber(info.getBubble().getService());
        }
        dot.setText(count > 0 ? String.valueOf(count) : "");
        dot.setVisibility(showing ? View.VISIBLE : View.GONE);
    }
}
