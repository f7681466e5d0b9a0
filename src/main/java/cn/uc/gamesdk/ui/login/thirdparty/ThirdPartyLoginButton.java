/*
 * Shows a grey 13sp text link whose label comes from StringResolver's "third_party" key.
 * Visibility is recomputed only in onShow, from the active flag and platform support together, so
 * setActive takes effect at the next onShow. A click goes through the owner's handleEvent, which
 * by default forwards to the owner's dispatcher, so an owning subclass can intercept it.
 */
package cn.uc.gamesdk.ui.login.thirdparty;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.uc.gamesdk.core.account.thirdparty.ThirdPartyManager;
import cn.uc.gamesdk.lib.collection.DataBundle;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.ui.login.BaseLoginView;
import cn.uc.gamesdk.ui.res.StringResolver;
import cn.uc.gamesdk.ui.state.LoginState;

/**
 * 登录界面底部的“其他方式登录”入口。点击时向所在界面发事件 EVENT_ID（点击码 5013 为 0），
 * 由控制器打开第三方登录界面（登录界面类型 300）。当前平台不支持第三方登录时不显示。
 */
public class ThirdPartyLoginButton extends TextView implements View.OnClickListener {
    public static final int EVENT_ID = 300;

    private final BaseLoginView owner;
    /**
     * False until setActive(true), so onShow hides the link until then.
     */
    private boolean active;

    /**
     * @param style 样式编号，目前只有文字一种
     */
    public ThirdPartyLoginButton(Context context, BaseLoginView owner, int style) {
        super(context);
        this.owner = owner;
        setText(StringResolver.getInstance().getString("third_party"));
        setTextColor(0xff939393);
        setTextSize(13);
        setGravity(Gravity.CENTER_VERTICAL);
        setOnClickListener(this);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void onShow(LoginState state) {
        setVisibility(active && ThirdPartyManager.isSupported(GameConfig.platform) ? VISIBLE : GONE);
    }

    public void onHide(LoginState state) {
    }

    @Override
    public void onClick(View v) {
        DataBundle event = DataBundle.obtain();
        event.put(5013, 0);
        owner.handleEvent(EVENT_ID, event);
        // The bundle is recycled as soon as handleEvent returns, so handlers must copy whatever
        // they need from it.
        event.recycle();
    }
}
