/*
 * Declares the callback that receives the Activity when the login screen closes.
 */
package cn.uc.gamesdk.core.account.widget;

import android.app.Activity;

public class LoginViewListener {

    /** 登录界面关闭时通知 */
    public interface FinishListener {
        void onFinish(Activity activity);
    }
}
