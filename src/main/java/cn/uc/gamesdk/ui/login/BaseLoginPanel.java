/*
 * Adds nothing to BaseLoginView but a constructor that passes the context and dispatcher through,
 * leaving buildViews to subclasses.
 */
package cn.uc.gamesdk.ui.login;

import android.content.Context;

import cn.uc.gamesdk.lib.event.EventDispatcher;

/**
 * 账号登录面板：账号、密码两行输入，点击和事件都用 BaseLoginView 的默认处理。
 */
public abstract class BaseLoginPanel extends BaseLoginView {

    public BaseLoginPanel(Context context, EventDispatcher eventDispatcher) {
        super(context, eventDispatcher);
    }
}
