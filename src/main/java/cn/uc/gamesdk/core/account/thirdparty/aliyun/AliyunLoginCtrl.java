/*
 * Drives the single sign-on login. The constructor checks SSO support and loads the device
 * account, and showView then falls back to another controller, tries auto login once, or starts a
 * user-requested login. A login fetches a dynamic code from the server on a worker thread and
 * exchanges it through AliyunAccountHelper for an auth token. The token is sent as login type 702
 * via WidgetRequest, and loginCallback finishes the views or reports failure. With no account on a
 * user request, the login activity is launched and activityResultListener resumes on RESULT_OK.
 * Flags promptDismissed, autoLoginEnabled and loginRequested are shared by these paths.
 */
package cn.uc.gamesdk.core.account.thirdparty.aliyun;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.uc.gamesdk.app.context.AppContextHolder;
import cn.uc.gamesdk.core.account.LoginController;
import cn.uc.gamesdk.core.account.widget.BaseWidgetCtrl;
import cn.uc.gamesdk.core.account.widget.LoginViewListener;
import cn.uc.gamesdk.core.account.widget.controller.AccountLoginListener;
import cn.uc.gamesdk.core.account.widget.controller.BaseLoginController;
import cn.uc.gamesdk.core.account.widget.controller.LoginResultListener;
import cn.uc.gamesdk.core.account.widget.controller.WidgetRequest;
import cn.uc.gamesdk.core.bridge.service.CommonService;
import cn.uc.gamesdk.core.dispatch.ExitDispatcher;
import cn.uc.gamesdk.core.tracking.event.TrackEvent;
import cn.uc.gamesdk.core.tracking.event.TrackerManager;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.core.widget.view.BaseWidget;
import cn.uc.gamesdk.core.widget.config.BaseConfig;
import cn.uc.gamesdk.core.prompt.auto.AutoPromptManager;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.lib.login.LoginParams;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.db.AccountFlowManager;
import cn.uc.gamesdk.lib.model.account.AccountInfo;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.SdkCleanup;
import cn.uc.gamesdk.lib.log.StatFlagLogger;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.ApiResult;
import cn.uc.gamesdk.lib.config.LogConfig;
import cn.uc.gamesdk.lib.util.text.StringUtils;
import cn.uc.gamesdk.lib.util.ToastUtil;

/**
 * 阿里云登录流程逻辑相关的逻辑，提示窗口的显示、取消等UI相关操作由 AutoPromptManager 完成。
 */
public class AliyunLoginCtrl extends BaseLoginController implements AccountLoginListener {
    /**
     * Passed to startActivityForResult and matched again in activityResultListener.
     */
    public static final int REQUEST_CODE_LOGIN = 513;

    private static final String LOG_TAG = "AliyunLoginCtrl";
    /**
     * 界面结束时由此入口
     */
    static LoginViewListener.FinishListener finishListener = new LoginViewListener.FinishListener() {
        @Override
        public void onFinish(Activity activity) {
            Logger.debug(LOG_TAG, "onFinish", "");
            AliyunLoginCtrl controller = (AliyunLoginCtrl) BaseWidgetCtrl.getController(300, activity);
            controller.needCheckAutoLogin = false;
            controller.showView();
        }
    };
    /**
     * Null means no device account; it is checked before every dynamic-code request.
     */
    public Account account;
    /**
     * Set by startLogin and cleared once the login activity is launched. If the account is still
     * null after returning, the next attempt fails with a toast instead of launching again.
     */
    private boolean loginRequested = false;
    /**
     * Recomputed by isCanAutoLogin and cleared by startLogin; it gates both showing and dismissing
     * the auto-login prompt.
     */
    boolean autoLoginEnabled = false;
    /**
     * True only when the constructor found SSO support, and cleared at the end of every showView,
     * so auto login is tried at most on the first showing.
     */
    boolean needCheckAutoLogin = false;
    /**
     * 阿里云登录流程是否开始
     */
    boolean loginInProgress = false;
    boolean ssoSupported = false;
    /**
     * Registered only just before the login activity is launched. Only event 13 with
     * REQUEST_CODE_LOGIN is handled and then unregistered; other request codes leave it in place.
     * It always returns false.
     */
    private SdkCallbackListener<Boolean, Bundle> activityResultListener = new SdkCallbackListener<Boolean, Bundle>() {
        @Override
        public Boolean callback(int eventId, Bundle params) {
            if (eventId == 13) {
                Logger.debug(LOG_TAG, "actionListener.callback", "onActivityResult");
                int requestCode = params.getInt("requestCode");
                if (requestCode == REQUEST_CODE_LOGIN) {
                    int resultCode = params.getInt("resultCode");
                    if (resultCode == Activity.RESULT_OK) {
                        // The account is reloaded because the user may have just signed in through
                        // the launched activity.
                        loadYunOsAccount();
                        AliyunLoginCtrl.this.fetchCodeAndTokenThenLogin();
                    } else {
                        onLoginFail("账号未登录");
                    }
                    SdkViewCtrl.getInstance().setCallbackListener(null);
                }
            }
            return false;
        }

    };
    /**
     * 获取authToken后的回调
     */
    private Callback<String> tokenCallback = new Callback<String>() {
        @Override
        public void callback(Integer code, String token) {
            if (token != null) {
                loginWithToken(token);
            } else {
                onLoginFail("获取账号信息失败");
            }
        }
    };
    private LoginResultListener loginCallback = new LoginResultListener() {

        @Override
        public void onResult(ApiResult result) {
            // 无需处理
        }

        @Override
        public void onSuccess(ApiResult result, LoginParams loginParams) {
            StatFlagLogger.recordResult(100104, result);
            Logger.debug(LOG_TAG, "", "onSuccess："+result.toLogString());
            // If the user cancelled the prompt while the request was in flight, onLoginFail(null)
            // has already run, so a late success is dropped.
            if(!promptDismissed){
                onLoginSuccess(result);
            }
        }

        @Override
        public void onFailure(ApiResult result, LoginParams loginParams) {
            StatFlagLogger.recordResult(100104, result);
            Logger.debug(LOG_TAG, "", "onError："+(result == null ? null : result.toLogString()));

            TrackerManager.getInstance().track(TrackEvent.c_login_fail);
            LogConfig.setLoginFailed(true);
            GameConfig.isLogining = false;
            // A result with code -11 still records the failure state above but skips the toast and
            // onLoginFail.
            if (result == null || result.getCode() != -11) {
                String errMsg = (result == null ? "阿里云账号登录失败" : result.getMessage());
                onLoginFail(errMsg);
            }
        }

    };
    /**
     * Set by the prompt-cancel callback and reset by login(), so a cancellation only affects the
     * attempt it happened in.
     */
    boolean promptDismissed = false;

    public AliyunLoginCtrl(Activity activity, Callback<Activity> callback) {
        super(activity, callback);
        Logger.debug(LOG_TAG, "AliyunLoginCtrl", "");
        // The support check runs synchronously here, including the authenticator and package
        // lookups.
        ssoSupported = AliyunAccountHelper.isSsoSupported(AppContextHolder.getContext());
        if (ssoSupported) {
            StatFlagLogger.recordValue(100100, 1);
            loadYunOsAccount();
            needCheckAutoLogin = true;
        } else {
            StatFlagLogger.recordValue(100100, 0);
        }
    }

    private void sendLoginRequest(LoginParams loginParams) {
        // Fixed request settings for this login: type 702, no password saving and auto-login flag
        // 1. Account and token are filled in by loginWithToken.
        loginParams.setLoginType(702);
        loginParams.setSavePassword(0);
        loginParams.setAutoLogin(1);
        WidgetRequest.login(loginParams, loginCallback);
    }

    @SuppressLint("NewApi")
    private void loginWithToken(String token) {
        if (token != null && account != null) {
            LoginParams loginParams = new LoginParams();
            loginParams.setAccount(account.name);
            loginParams.setToken(token);
            sendLoginRequest(loginParams);
        } else {
            onLoginFail("登录异常");
        }
    }

    /**
     * 消除自动登录提示
     *
     * @param isLoginSuccess 是否登录成功<br>
     */
    private void dismissAutoPrompt(boolean isLoginSuccess) {
        Logger.debug(LOG_TAG, "checkDissmissAutoPrompt", "");
        // No-op unless autoLoginEnabled, matching showAutoPrompt, which only shows the prompt
        // under the same flag.
        if (autoLoginEnabled) {
            GameConfig.isAutoPromptShowing = false;// 取消提示时该字段为false
            if (isLoginSuccess) {
                // On success the prompt is dismissed with the icon of login mode 702 from
                // AccountFlowManager.
                AutoPromptManager.dismissOnSuccess(AccountFlowManager.getInstance().findLoginMode(702).icon);
            } else {
                AutoPromptManager.dismiss();
            }
        }
    }

    @SuppressLint("NewApi")
    private void fetchDynamicCode(final Callback<String> callback) {
        Logger.debug(LOG_TAG, "getDynamicCode", "");
        // 显示提示条
        String icon = "";
        // account.name is dereferenced here; the only caller, fetchCodeAndTokenThenLogin, checks
        // account for null first.
        AccountInfo accountInfo = AccountFlowManager.getInstance().findAccount("account", account.name);
        if (accountInfo != null) {
            icon = accountInfo.icon;
        }

        showAutoPrompt(icon);
        // A plain thread, so onLoginFail and the callback below run off the main thread.
        new Thread() {
            @Override
            public void run() {
                String dynamicCode = null;
                ApiResult result = ApiClient.call("ali.getYunOSDynamicCode", null, "core_4.3.4");
                StatFlagLogger.recordResult(100102, result);
                if (result != null && result.isSuccess()) {
                    dynamicCode = result.getData().optString("code");
                    if (StringUtils.isEmpty(dynamicCode)) {
                        onLoginFail("获取账号信息失败");
                    }
                } else {
                    String errMsg = (result == null ? "获取账号信息失败" : result.getMessage());
                    // On failure the callback still runs with a null code, and the caller ignores
                    // an empty code, so only one failure is reported (a success without a code
                    // fails above the same way).
                    onLoginFail(errMsg);
                }
                Logger.debug(LOG_TAG, "getDynamicCode", "dynamicCode：" + (dynamicCode == null ? "null" : "***"));
                // Always invoked, even after a failure, with code -2 and a null or empty code on
                // failure.
                callback.callback(-2, dynamicCode);
            }

        }.start();
    }

    private void onLoginSuccess(ApiResult result) {
        Logger.debug(LOG_TAG, "onLoginSuccess", "");

        if (result.isSuccess()) {
            //关闭界面和loading窗口
            SdkViewCtrl.getInstance().finishAll();
            handler.sendEmptyMessage(2);
            onLoginResult(result);
            BaseWidgetCtrl.closeAll();
            SdkViewCtrl.getInstance().finishActivity();
        } else {
            onLoginFail(result == null ? "无响应" : result.getMessage());
        }
    }

    /**
     * 登录失败处理<br>
     *
     * @param errMsg 错误提示，不提示为 null
     */
    private void onLoginFail(String errMsg) {
        // A null or empty errMsg, as the prompt-cancel path passes, suppresses the toast. Failing
        // with "X" shows a toast, hides loading and dismisses the prompt, then calls the cancel
        // callback. That callback sets promptDismissed, clears itself and calls onLoginFail(null),
        // which hides and dismisses again and then stops because loginCallback is null.
        Logger.debug(LOG_TAG, "onLoginFail", "errMsg:" + errMsg);
        if (StringUtils.isNotEmpty(errMsg)) {
            ToastUtil.show(errMsg);
        }
        handler.sendEmptyMessage(2);
        loginInProgress = false;
        dismissAutoPrompt(false);
        // 登录失败后续操作
        if (LoginController.loginCallback != null) {
            LoginController.loginCallback.callback(0, null);
        }
    }

    /**
     * 显示自动登录提示，传入账号对应的图标<br>
     */
    private void showAutoPrompt(String icon) {
        Logger.debug(LOG_TAG, "checkShowAutoPrompt", "");
        if (autoLoginEnabled) {
            // 一键登录提示
            AutoPromptManager.show(icon);
            // 提示被取消时的回调
            LoginController.loginCallback = new Callback<Object>() {

                @Override
                public void callback(Integer code, Object data) {
                    promptDismissed = true;
                    // 只回调一次: onLoginFail 会再次调用 loginCallback
                    LoginController.loginCallback = null;
                    onLoginFail(null);
                }
            };
        }
    }

    /**
     * 加载阿里云帐号
     */
    @SuppressLint("NewApi")
    private void loadYunOsAccount() {
        account = AliyunAccountHelper.getYunOSAccount(AppContextHolder.getContext());
        // Records flag 100101 as 1 when an account was found and 0 otherwise.
        StatFlagLogger.recordValue(100101, account == null ? 0 : 1);
    }

    /**
     * 显示不支持SSO时的界面<br>
     */
    private void showFallbackView() {
        // When SSO is unsupported, the controller registered under 60 is shown with no activity
        // and this window is closed.
        BaseWidgetCtrl.getController(60, null).showView();
        closeWindow();
    }

    /**
     * 登陆
     */
    private void login() {
        Logger.debug(LOG_TAG, "login", "");
        // Message 1 shows loading and 2 hides it; every path after this must send 2.
        handler.sendEmptyMessage(1);
        loginInProgress = true;
        // Reset so that a cancellation from an earlier attempt does not drop this attempt's
        // result.
        promptDismissed = false;
        fetchCodeAndTokenThenLogin();
    }

    /**
     * 判断此时是否可以进行自动登录<br>
     * 返回 true 将进入自动登录流程，直接调用 login()<br>
     *
     * @return
     */
    private boolean isCanAutoLogin() {
        Logger.debug(LOG_TAG, "isCanAutoLogin", "");
        autoLoginEnabled = false;
        if (ssoSupported) {
            boolean noPasswordLogin = LogConfig.isNoPasswordLogin();
            boolean hasLastLogin = LogConfig.hasLastLogin();
            // For example, no-password login off while a last login exists gives false even with
            // an account; a null account always gives false.
            autoLoginEnabled = (noPasswordLogin || !hasLastLogin) && account != null;
        }
        return autoLoginEnabled;
    }

    @Override
    public BaseWidget createWidget(int mode) {
        // This controller draws no widget of its own; its UI is the prompt and the launched login
        // activity.
        return null;
    }

    public void startLogin() {
        // Enables the launch of the login activity when no account exists, and disables the prompt
        // for this user-started attempt.
        loginRequested = true;
        autoLoginEnabled = false;
        login();
    }

    @Override
    public void onLoginResult(ApiResult result) {
        // Switches are checked in priority order: alpha test, then server closed. Only when
        // neither applies is the login completed, by dismissing the prompt, dispatching exit
        // entries 0 and -600 and resetting state.
        if (!promptDismissed && result != null && result.isSuccess()) {
            GameConfig.displayLogin = result.isServerOpen();// 网游开关
            // 检查内测和网游开关
            GameConfig.hasServiceTicket = result.isAlphaTest();// 内测开关
            if (GameConfig.hasServiceTicket) {
                LoginController.enableAlphaTest();
            } else if (!GameConfig.displayLogin) {
                LoginController.notifyServerClose();
            } else {
                dismissAutoPrompt(true);
                ExitDispatcher.put(0, result.getMessage());
                ExitDispatcher.put(-600, "登录退出");
                ExitDispatcher.dispatch();
                SdkCleanup.reset();
                // 清除上次恢复的源页面状态
                CommonService.currentNativeSourcePageInfo = null;
                GameConfig.isSourcePageRestored = false;
            }
        }
    }

    protected void fetchCodeAndTokenThenLogin() {
        Logger.debug(LOG_TAG, "fetchCodeAndTokenThenLogin", "");
        // Sent again even when login() already sent it; the launch branch below hides loading
        // before leaving.
        handler.sendEmptyMessage(1);
        if (account != null) {

            fetchDynamicCode(new Callback<String>() {
                @Override
                public void callback(Integer code, String dynamicCode) {
                    // An empty code is ignored here because fetchDynamicCode has already called
                    // onLoginFail for it.
                    if (!StringUtils.isEmpty(dynamicCode)) {
                        // The activity may be null, so the application context is used for the
                        // AccountManager call.
                        Context context = activity != null ? activity : AppContextHolder.getContext();
                        AliyunAccountHelper.fetchAuthToken(account, dynamicCode, context, tokenCallback);
                    }
                }
            });
        } else if (loginRequested) {
            handler.sendEmptyMessage(2);
            // The listener is registered before the launch so the activity result is caught;
            // loginRequested is cleared so a still-missing account fails on the next pass.
            SdkViewCtrl.getInstance().setCallbackListener(activityResultListener);
            AliyunAccountHelper.startLoginActivity(activity, REQUEST_CODE_LOGIN);
            loginRequested = false;
        } else {
            // 账号为空，且无法调起登录的时候只能提示
            onLoginFail("阿里云账号不存在");
        }
    }

    @Override
    public synchronized boolean showView() {
        Logger.debug(LOG_TAG, "showView", "isOSSupport：" + ssoSupported + " isNeedCheckAutoLogin：" + needCheckAutoLogin);
        if (!ssoSupported) {
            showFallbackView();
        } else {
            // Auto login is tried only on the first showing; otherwise the user's login starts,
            // as there is no base login view to show.
            if (!needCheckAutoLogin || !isCanAutoLogin()) {
                startLogin();
            } else {
                login();
            }
        }
        needCheckAutoLogin = false;
        return false;
    }

    @Override
    protected BaseConfig getConfig() {
        return null;
    }

    public static class Constants {
        public static final int MODE_LOGIN = 256;
        public static final int MODE_REGISTER = 257;
    }

}
