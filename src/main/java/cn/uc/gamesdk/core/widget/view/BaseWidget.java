/*
 * Abstract FrameLayout base that stores the context and a fixed widget type for its subclasses.
 * refresh and removeListeners do nothing and getConfig returns null unless a subclass overrides
 * them.
 */
package cn.uc.gamesdk.core.widget.view;

import android.content.Context;
import android.widget.FrameLayout;

import cn.uc.gamesdk.core.widget.config.BaseConfig;

/**
 * 登录框等窗口控件的基类。子类在构造器里先保存配置，再自己调用 initViews()。
 */
public abstract class BaseWidget extends FrameLayout {
    protected Context context;
    /** 子控件都加在这个根布局上 */
    protected FrameLayout rootLayout;
    private final int widgetType;

    protected BaseWidget(Context context, int widgetType) {
        super(context);
        this.context = context;
        this.widgetType = widgetType;
    }

    public int getWidgetType() {
        return widgetType;
    }

    /**
     * This constructor never calls it, and rootLayout stays null until a subclass assigns it.
     */
    protected abstract void initViews();

    public void refresh() {
    }

    public BaseConfig getConfig() {
        return null;
    }

    public void removeListeners() {
    }
}
