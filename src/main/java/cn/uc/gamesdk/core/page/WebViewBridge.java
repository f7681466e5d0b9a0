package cn.uc.gamesdk.core.page;

import android.app.Activity;
import android.os.Bundle;

/**
 * SDK自己的网页(工作类型1-4, 11): 与WebPageView相同(带SDK的JS接口); 11时开启硬件加速
 */
public class WebViewBridge extends WebPageView {

    public WebViewBridge(Activity activity, Bundle bundle) {
        super(activity, bundle);
    }
}
