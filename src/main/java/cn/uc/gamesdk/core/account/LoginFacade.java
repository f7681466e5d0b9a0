/*
 * Runs the SDK's login flow as static state and static methods. login() blocks reentry, optionally
 * runs a notice task, clears any earlier session and calls loginSwitch. loginSwitch picks a manual
 * page, an aliyun control or one of the auto-login routines. Each auto-login routine registers
 * LoginController callbacks, shows a logging-in prompt, arms the prompt countdown and sends the
 * request on a new thread. The result goes to processAutoLoginResult, which on success may block
 * on autoLoginLock until the countdown ends, then routes to a password update, a simple-login
 * setup or onLoginSuccess; on failure it toasts and opens a manual page.
 */
package cn.uc.gamesdk.core.account;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.core.account.LoginChannelPackage.LoginChannel;
import cn.uc.gamesdk.core.account.LoginChannelPackage.LoginOrder;
import cn.uc.gamesdk.core.account.limit.AccountLimit;
import cn.uc.gamesdk.core.account.thirdparty.ThirdPartyManager;
import cn.uc.gamesdk.core.account.thirdparty.aliyun.AliyunAccountHelper;
import cn.uc.gamesdk.core.account.thirdparty.aliyun.AliyunLoginCtrl;
import cn.uc.gamesdk.core.account.widget.BaseWidgetCtrl;
import cn.uc.gamesdk.core.account.widget.controller.LoginResultListener;
import cn.uc.gamesdk.core.account.widget.controller.LoginWidgetConfig;
import cn.uc.gamesdk.core.account.widget.controller.SimpleLoginCtrl;
import cn.uc.gamesdk.core.account.widget.controller.UpdatePasswordCtrl;
import cn.uc.gamesdk.core.dispatch.ExitDispatcher;
import cn.uc.gamesdk.core.loading.NoticeStats;
import cn.uc.gamesdk.core.menu.MenuMsgDisplayCtrl;
import cn.uc.gamesdk.core.notice.NoticeController;
import cn.uc.gamesdk.core.notice.login.LoginNoticeTask;
import cn.uc.gamesdk.core.platform.PageNavigator;
import cn.uc.gamesdk.core.prompt.auto.AutoPromptManager;
import cn.uc.gamesdk.core.prompt.config.AutoLoginConfig;
import cn.uc.gamesdk.core.session.SessionManager;
import cn.uc.gamesdk.core.q.display.MessageStore;
import cn.uc.gamesdk.core.tracking.event.TrackEvent;
import cn.uc.gamesdk.core.tracking.event.TrackerManager;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.common.check.DebugAssert;
import cn.uc.gamesdk.lib.collection.FeatureSwitches;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.common.LoginState;
import cn.uc.gamesdk.lib.config.ConfigStore;
import cn.uc.gamesdk.lib.config.LogConfig;
import cn.uc.gamesdk.lib.data.model.AccountHistory;
import cn.uc.gamesdk.lib.data.model.AccountRecord;
import cn.uc.gamesdk.lib.data.model.QqAccount;
import cn.uc.gamesdk.lib.data.model.UcidRecord;
import cn.uc.gamesdk.lib.db.AccountFlowManager;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatEvent;
import cn.uc.gamesdk.lib.log.StatFlagLogger;
import cn.uc.gamesdk.lib.log.StatReporter;
import cn.uc.gamesdk.lib.model.account.AccountInfo;
import cn.uc.gamesdk.lib.login.LoginParams;
import cn.uc.gamesdk.lib.net.ApiResult;
import cn.uc.gamesdk.lib.util.ToastUtil;
import cn.uc.gamesdk.lib.util.text.StringUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Java外观类
 */
public class LoginFacade {
    private static final String TAG = "LoginFacade";

    /**
     * Stays false while a prompt countdown runs. While it is false, processAutoLoginResult holds
     * back a successful result by waiting on autoLoginLock. startLoginingPromptTimer sets it back
     * to true when no countdown is started, and cancelAutoLoginElapse sets it to true when the
     * countdown ends or is cancelled.
     */
    private static boolean loginPromptAllowed = true;//自动登录倒计时是否已结束
    /**
     * Both timer fields are read and replaced only under timerLock. A new Timer and TimerTask pair
     * is built for each countdown, and cancelAutoLoginElapse nulls both.
     */
    private static Timer elapseTimer = null;//自动登录倒计时计时器
    private static TimerTask elapseTask = null;//自动登录倒计时任务

    //自动登录超时计时锁
    private static final Object timerLock = new Object();

    //普通登录样式跳转页面回调接口
    private static Callback<Object> manualLoginCallback = new Callback<Object>() {
        // Ignores the error code and payload. It always asks switchToManualLogin for page type
        // 300, which that method may swap for judgeManuLoginType's choice when aliyun login with
        // SSO is active.
        @Override
        public void callback(Integer errCode, Object obj) {
            switchToManualLogin(300);
        };
    };

    //自动登录切换账号回调接口
    private static Callback<Object> switchToManualCallback = new Callback<Object>(){
        // Unlike manualLoginCallback, this reruns the whole loginSwitch decision rather than
        // opening a fixed page. A default account, an aliyun account or still-enabled auto-login
        // can therefore lead somewhere other than a manual page.
        @Override
        public void callback(Integer errCode, Object obj){
            Logger.debug(TAG, "switToManulogincallback", "切换账号");
            loginSwitch();
        }
    };

    /**
     * Each auto-login worker clears this just before its request, so only a cancel that arrives
     * during or after the request counts. processAutoLoginResult reads it to drop the result and
     * resets it to false when it finishes.
     */
    private static boolean loginCancelled = false;//是否被外部切换账号取消。false：表示未被取消
    /**
     * processAutoLoginResult waits on this monitor. The callback in autoLoginWaiter notifies it.
     */
    private static Object autoLoginLock = new Object();//自动登录结束对象锁
    /**
     * Built by processAutoLoginResult on every call, replacing any earlier one.
     * releaseAutoLoginWaiter invokes it once and then nulls it.
     */
    private static Callback<Boolean> autoLoginWaiter = null;//接收自动登录结束通知后执行的回调接口

    /**
     * Handed to LoginController by every auto-login routine together with alphaTestCallback, so
     * both page jumps also work when triggered from LoginController.
     */
    private static Callback<Object> serverCloseCallback = new Callback<Object>() {//游戏未开服回调接口
        @Override
        public void callback(Integer errCode, Object obj) {
            LoginController.notifyServerClose();
        };
    };
    private static Callback<Object> alphaTestCallback = new Callback<Object>() {//内测用户校验回调接口
        @Override
        public void callback(Integer errCode, Object obj) {
            LoginController.enableAlphaTest();
        };
    };

    /**
     * 上报登录方式
     */
    private static void reportLoginWidgetType() {
        // Default 3 covers any type not listed below. getLastLoginWidgetType only ever returns 60,
        // 100 or 300, so in practice 60 gives 1, 100 gives 2 and 300 gives 3.
        int loginWay = 3;
        // With false, only the aliyun flag and platform support can give 300. The call also runs
        // refreshLoginRecordType, which may rewrite the stored last login type first.
        int type = getLastLoginWidgetType(false);

        switch(type) {
            case 60:
            case 61:
            case 63:
            case 64:
                loginWay = 1;
                break;
            case 100:
            case 105:
            case 106:
            case 108:
                loginWay = 2;
                break;
            default:
                break;
        }

        StatReporter.report(new StatEvent(100005, 1, loginWay));
    }

    /**
     * 获得登录策略服务器登录顺序
     * @return
     */
    private static LoginOrder getLoginOrder() {
        // A missing or empty "loginOrder" setting gives null, which resolveLoginType turns into -1
        // so callers fall back to their own default.
        String orderInfo = ConfigStore.getInstance().get("loginOrder");

        return StringUtils.isEmpty(orderInfo) ? null : LoginOrder.parse(orderInfo);
    }

    /**
     * 获得自动登录相关缓存账号信息
     */
    private static ArrayList<AccountRecord> getCachedAccounts() {
        // Records from the ucid history. refreshLoginRecordType compares the first entry's login
        // time with the typed history's first entry.
        return AccountFlowManager.getUcidHistoryDao().getRecords();
    }

    /**
     * 获得按类型记录的缓存账号信息
     * @return
     */
    private static ArrayList<AccountHistory> getCachedAccountsOfType(){
        return AccountFlowManager.getAccountHistoryDao().getAll();
    }

    /**
     * 获得三方缓存账号信息
     * @return
     */
    private static ArrayList<UcidRecord> getCachedThirdPartyAccounts(){
        return AccountFlowManager.getThirdPartyHistoryDao().getAll();
    }

    /**
     * 根据登录顺序决策登录类型
     *
     * @param lo 登录策略服务器返回的登录顺序
     * @param isHistoryIndicated 传给短信权限判断的参数
     *
     * @return 返回一个决策的登录类型 或 -1
     */
    private static int resolveLoginType(LoginOrder lo, boolean isHistoryIndicated) {
        // Walks the channels in server order and returns the first type a channel produces.
        // SMS_DOWN and SMS_UP may decline and pass to the next channel. REGISTER and UC always end
        // the walk. Example: for [SMS_UP, REGISTER] without SMS permission, SMS_UP passes and
        // REGISTER returns 200; with permission, SMS_UP returns 107 at once.
        int loginType = -1;

        if (lo == null || lo.isEmpty()) {
            return -1;
        }

        for (LoginChannel channel : lo.channels) {
            switch (channel) {
                case SMS_DOWN:
                    // The checker returns -1 when it cannot offer this channel, and the loop then
                    // moves on.
                    loginType = new SmsPermissionChecker().checkStatusWithSms(isHistoryIndicated);
                    if (loginType != -1) {
                        return loginType;
                    }
                    break;
                case SMS_UP:
                    if (SmsPermissionChecker.checkSmsPermission(isHistoryIndicated)) {
                        return 107;
                    }

                    break;
                // REGISTER never passes to later channels: it yields 201 with SMS permission and
                // 200 otherwise.
                case REGISTER:
                    if (SmsPermissionChecker.checkSmsPermission(isHistoryIndicated)) {
                        return 201;
                    }

                    return 200;
                case UC:
                    return getUCLoginType();
                default:
                    // An unrecognised channel trips the debug assertion and the walk goes on with
                    // the next channel.
                    DebugAssert.check(false, channel);
                    break;
            }
        }

        // Reached only when every channel declined, for example a list holding only SMS_DOWN and
        // SMS_UP entries that both failed.
        return -1;
    }

    /**
     * 登录入口
     */
    public static synchronized void login() {
        Logger.debug(TAG, "login", "");
        // A second call while a login or prompt is in progress only records which state blocked it
        // and returns. The method is synchronized, so the check and the set below cannot
        // interleave between threads.
        if (GameConfig.isLogining || GameConfig.isPrompting) {
            //如果已经在登录或提示中
            String status = (GameConfig.isLogining) ? "logining" : "prompting";
            Logger.debug(TAG, "login", "aborted:already in " + status);
            StatReporter.reportAction(GameConfig.isLogining ? "LW_IS_IN_LOGINING" : "LW_IS_PROMPTING");
            return;
        }

        // Set before any asynchronous work starts, so calls made while the notice task or
        // auto-login is running are rejected by the guard above.
        GameConfig.isLogining = true;
        StatReporter.reportAction("LW_CALL_LOGIN");
        StatReporter.reportStep("st_login_call");


        // When a session already exists, it is torn down first: sid cleared, logged-in flag
        // dropped, refresh timer cancelled, session and business marks reset. A repeated login
        // then works as an account switch. Afterwards the notice display is activated and
        // loginSwitch chooses the login route.
        Callback<Integer> afterLoginNoticeShown = new Callback<Integer>() {
            public void handle(Integer errcode, Integer obj) {
                if (GameConfig.loggedIn) {
                    GameConfig.sid = "";
                    GameConfig.loggedIn = false;
                    LoginController.cancelRefreshTimer();//取消定时刷新定时器
                    SessionManager.onLogout();//SessionManager 变量置空
                    MenuMsgDisplayCtrl.markBusinessRead("");
                }

                MessageStore.getInstance().setState(1);
                NoticeController.setActive(true);
                LoginFacade.loginSwitch();
            }

            @Override
            public void callback(Integer errcode, Integer obj) {
                // The notice task delivers an Integer here; the direct call below passes null.
                handle(errcode, obj);
            }
        };

        // With the "beforeLogin" switch on, loginSwitch runs only when the notice task (started
        // with 501) calls back. Otherwise the callback runs at once with code -2.
        if (FeatureSwitches.isEnabled("beforeLogin")) {
            LoginNoticeTask loginNoticeTask = new LoginNoticeTask();
            loginNoticeTask.setCallback(afterLoginNoticeShown);
            loginNoticeTask.start(501);
        } else {
            afterLoginNoticeShown.callback(-2, null);
        }
    }

    /**
     * 通过第三方平台ticket登录
     * @param accountType
     * @param account
     */
    private static void thirdPartyTicketLogin(int accountType, String account) {
        // Needs an aliyun history entry for this type and account. Without one, login is forced to
        // manual and page 300 opens.
        Logger.debug(TAG, "thirdPartyAutoTicketLogin",
                "第三方账号，ticket登录, type=" + accountType + ", account=" + account);
        final LoginParams params;
        AccountInfo accountInfo = AccountFlowManager.getAliyunHistoryDao().find(accountType, account);
        if (null != accountInfo) {//如果accountInfo不为空，将loginingPrompt变成第三方loginingPrompt
            // Type 702 falls back through loginSwitch. Every other type goes straight to manual
            // page 300.
            LoginController.loginCallback = (accountType == 702) ? switchToManualCallback : manualLoginCallback;
            LoginController.serverCloseCallback = serverCloseCallback;
            LoginController.alphaTestCallback = alphaTestCallback;

            // Prompt and countdown are set up on the caller's thread before the worker starts.
            // startLoginingPromptTimer lowers loginPromptAllowed synchronously, so a fast result
            // still waits for the countdown.
            NoticeStats.show(GameConfig.context);
            AutoPromptManager.showThirdPartyLogining(accountInfo.nickname);
            startLoginingPromptTimer();
            GameConfig.isWidgetShown = false;
            params = accountInfo.toLoginParams();
            params.setLoginType(accountType);
            params.setLoginWay(1);

            // The network login runs off the calling thread. processAutoLoginResult also runs on
            // this worker, including any blocking wait on autoLoginLock.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loginCancelled = false;
                    ApiResult result = ThirdPartyManager.login(GameConfig.platform, params);
                    // On failure this route always reopens manual page 300, whatever the account
                    // type was.
                    processAutoLoginResult(300, result);
                }
            }).start();


        } else {
            Logger.debug(TAG, "thirdPartyAutoTicketLogin", "ticket为空时，强制进入手动登录界面");
            // The forced-manual flag makes later decisions, such as loginSwitch's auto-login
            // check, treat the next attempt as manual.
            LogConfig.setForceManualLogin(true);
            switchToManualLogin(300);
        }
    }

    /**
     * 设置是否被外部取消登录
     * @param bLoginCancelled
     */
    public static synchronized void setLoginCancelled(boolean bLoginCancelled) {
        // A true value makes a running processAutoLoginResult discard a successful login and clear
        // the session, or skip the failure toast and page. It is reset to false when that call
        // ends.
        loginCancelled = bLoginCancelled;
    }

    /**
     * 关闭autoLoginElapse
     */
    public static void cancelAutoLoginElapse() {
        // Runs both when the countdown's TimerTask fires and when called from outside. With no
        // countdown running, it only raises the flag and releases any waiter. Doing everything
        // under timerLock keeps it from interleaving with startAutoLoginElapse replacing the
        // timer.
        synchronized (timerLock) {
            Logger.debug(TAG, "cancelAutoLoginElapse", " 取消自动登录倒计时 ");

            if (elapseTask != null) {
                elapseTask.cancel();
            }

            if (elapseTimer != null) {
                // Timer.cancel also ends the timer's background thread. The fields are nulled only
                // here, so a later start builds a fresh pair.
                elapseTimer.cancel();
                elapseTask = null;
                elapseTimer = null;
            }

            // Raised before the waiter is released. A woken worker, or one that has not yet
            // reached its wait, then sees the countdown as over and does not block.
            loginPromptAllowed = true;//倒计时结束

            releaseAutoLoginWaiter();
        }
    }

    /**
     * 检查自动登录结果，进行相应处理
     * @param accountType 失败时切换的手动登录界面类型
     * @param result
     */
    private static void processAutoLoginResult(final int accountType, final ApiResult result) {
        // Success is judged by GameConfig.loggedIn, not by the result's code. A null result is
        // only logged: no UI changes, and loginCancelled is still reset. On success, the result
        // can be held until the prompt countdown ends so the logging-in prompt stays visible for
        // its full time.
        Logger.debug(TAG, "processAutoLoginResult", "process autoLogin result");

        // The waiter only notifies autoLoginLock. It is installed before the wait below so that
        // cancelAutoLoginElapse can wake this thread.
        autoLoginWaiter = new Callback<Boolean>() {

            public void handle(Integer errcode, Boolean obj) {
                synchronized (autoLoginLock) {
                    autoLoginLock.notify();
                }
            }

            @Override
            public void callback(Integer errcode, Boolean obj) {
                handle(errcode, obj);
            }
        };

        if (result != null) {
            if (GameConfig.loggedIn) {
                synchronized (autoLoginLock) {
                    // Waits only while the countdown is still running. Example: with a 3 s
                    // countdown and a result after 1 s, the worker blocks about 2 s until the
                    // timer task calls cancelAutoLoginElapse. If the countdown already ended, the
                    // flag is true and there is no wait.
                    if (!loginPromptAllowed) {
                        try {
                            autoLoginLock.wait();
                        } catch (InterruptedException e) {
                            Logger.report(TAG, "autoLoginFurtherTreatment", "INNER", "线程等待操作失败", e, 3, "core_4.3.4");
                        }
                    }

                    if (!loginCancelled) {
                        // NoticeStats.dismiss touches UI, so it is posted to the main handler
                        // while this worker goes on.
                        NoticeStats.stop();
                        GameConfig.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                NoticeStats.dismiss();
                            }
                        });
                        // Three exits, checked in order. First, a password-update check when a
                        // random password is in use, LimitConfig is enabled and updates are
                        // allowed. Next, simple-login setup for last login type 301 when
                        // SimpleLoginCtrl.needsInit says so. Otherwise the plain success path.
                        if(GameConfig.isRandomPassword && LimitConfig.isEnabled()
                                && GameConfig.isPasswordUpdateEnabled){
                            decisionsPasswordUpdate(result);
                        }else
                            if(getAccountType() == 301 && SimpleLoginCtrl.needsInit(result)){
                            showSimpleLoginInit(result);
                        }else{
                            onLoginSuccess(result);
                        }
                    } else {
                        // The cancelled path clears the same session state as a re-login in
                        // login(), and it also zeroes ucid.
                        GameConfig.sid = "";
                        GameConfig.ucid = 0;
                        GameConfig.loggedIn = false;
                        LoginController.cancelRefreshTimer();//取消定时刷新定时器
                        SessionManager.onLogout();//SessionManager 变量置空
                        MenuMsgDisplayCtrl.markBusinessRead("");
                    }
                    // Reported inside the lock on both the cancelled and the kept branch.
                    reportAutoLoginResult(result);
                }
            } else {

                // Failure handling. Codes 13, 12, 139, 140 and 102 show a toast, force manual
                // login and open the page given by accountType. Any other code except -11 shows
                // the server message and opens the page without forcing. Code -11 shows nothing
                // and opens nothing. Example: code 12 shows the fixed captcha toast and then
                // switchToManualLogin(accountType).
                if (!loginCancelled) {
                    StatReporter.reportAction("LW_LOGIN_FAIL");
                    StatReporter.reportStep("st_login_fail");

                    NoticeStats.stop();
                    GameConfig.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            NoticeStats.dismiss();
                        }
                    });

                    if (result.getCode() == 13) {//登录过于频繁
                        ToastUtil.show("您登录过于频繁，请重新登录！");
                        LogConfig.setForceManualLogin(true);

                        switchToManualLogin(accountType);//切换登录手动登录，并显示登录界面
                    } else if (result.getCode() == 12) {//验证码错误
                        ToastUtil.show("验证码错误，请重新登录！");
                        LogConfig.setForceManualLogin(true);

                        switchToManualLogin(accountType);//切换登录手动登录，并显示登录界面
                    } else if (result.getCode() == 139 || result.getCode() == 140) {
                        ToastUtil.show(result.getMessage());
                        LogConfig.setForceManualLogin(true);
                        switchToManualLogin(accountType);
                    } else if (result.getCode() != -11) {
                        if (result.getCode() == 102) {
                            ToastUtil.show(result.getMessage());
                            LogConfig.setForceManualLogin(true);
                            switchToManualLogin(accountType);
                        } else {
                            ToastUtil.show(result.getMessage());
                            switchToManualLogin(accountType);//其他错误码一律重新登录
                        }
                    }
                } else {
                    // A cancelled failure only records the cancel action, with no toast and no
                    // page.
                    StatReporter.reportAction("LW_LOGIN_FAIL_ERRCANCEL");
                }

                reportAutoLoginResult(result);
            }
        } else {
            Logger.report(TAG, "autoLoginFurtherTreatment", "unknown", "未知异常", null, 3, "core_4.3.4");
        }

        // Cleared here so the next attempt starts uncancelled, even after a null result.
        loginCancelled = false;
    }

    /**
     * 根据登录次数决定是否跳转密码修改窗口
     * @param result
     */
    private static void decisionsPasswordUpdate(final ApiResult result){
        // The large limit is checked first, so a count that meets both limits marks the random
        // password exhausted. Example: small 3, large 5. A count of 5 gives exhausted=true, a
        // count of 4 gives false, and both open the update page. A count of 2 goes straight to
        // onLoginSuccess.
        Logger.debug(TAG, "decisionsPasswordUpdate", String.format("LoginCount=%d,Remind=%d,Force=%d", LogConfig.getLoginCount(),LimitConfig.getSmallLimit(),LimitConfig.getLargeLimit()));
            if(LogConfig.getLoginCount()>= LimitConfig.getLargeLimit()){//用户当前的登录次数大于或者等于强制修改的次数

                UpdatePasswordCtrl.setRandomPasswordExhausted(true);
                jumpToPasswordUpdate(result);
            }else if(LogConfig.getLoginCount()>=LimitConfig.getSmallLimit()){

                UpdatePasswordCtrl.setRandomPasswordExhausted(false);
                jumpToPasswordUpdate(result);
            }else{
            onLoginSuccess(result);
        }
    }

    /**
     * 通知等待中的自动登录结果处理继续执行
     **/
    public static void releaseAutoLoginWaiter() {
        // Delivers code -2 and true to the waiter, which notifies autoLoginLock, then drops it so
        // a second release does nothing. Notifying with no thread waiting has no effect; the
        // raised loginPromptAllowed flag then keeps the worker from waiting later.
        if (autoLoginWaiter != null) {

            autoLoginWaiter.callback(-2, true);

            autoLoginWaiter = null;
        }
    }

    /**
     * 通过计时器实现自动登录倒计时功能
     * @param autoLoginElapse
     */
    private static void startAutoLoginElapse(final int autoLoginElapse) {

        synchronized (timerLock) {
            // Runs on the main thread, posted by startLoginingPromptTimer. When the task fires, it
            // ends the countdown through the same path an outside cancel uses.
            elapseTask = new TimerTask() {

                @Override
                public void run() {
                    // Ends the countdown as a cancel does, which also stops this timer's thread.
                    cancelAutoLoginElapse();
                }
            };

            // A Timer is created for each countdown; the previous one is cancelled first.
            if (elapseTimer != null) {
                elapseTimer.cancel();
            }
            elapseTimer = new Timer();
            // autoLoginElapse is in seconds, so a value of 5 schedules the task after 5000 ms.
            elapseTimer.schedule(elapseTask, autoLoginElapse * 1000);
        }
    }

    /**
     * 跳转修改密码
     * @param result
     */
    private static void jumpToPasswordUpdate(final ApiResult result){
        // The prompt is dismissed before the update widget (type 7) opens. Only the listener's
        // onSuccess continues, and it finishes with the original auto-login result, not the
        // update's result. onResult and onFailure do nothing.
        Logger.debug(TAG, "jumpToPasswordUpdate", "");
        StatReporter.reportAction("LW_CHANGEPASSWORD_CALL");
        StatReporter.reportStep("st_login_randomPass_change");
        AutoPromptManager.dismiss();
        UpdatePasswordCtrl.setLoginResultListener(new LoginResultListener() {
            @Override
            public void onResult(ApiResult apiResult) {
            }

            @Override
            public void onSuccess(ApiResult apiResult, LoginParams params) {
                onLoginSuccess(result);

            }

            @Override
            public void onFailure(ApiResult apiResult, LoginParams params) {
            }
        });
        GameConfig.isWidgetShown = true;
        PageNavigator.showWidget(7);
    }

    private static int getLastLoginWidgetType(boolean isAutoLogin) {
        // Refreshing first means lastLoginType below reflects whichever cached history is newer
        // when login is manual.
        refreshLoginRecordType();

        int oneKeyFlag = 0, manualFlag = 0;

        boolean isAliyunLogin = LoginState.isAliyunLogin();

        if (!isAliyunLogin && ThirdPartyManager.isSupported(GameConfig.platform)) {
            manualFlag = 1;
        }

        int lastLoginType = LogConfig.getLastLoginType();
        if (isAliyunLogin
                && (lastLoginType == 702
                || LogConfig.isThirdPartyBound())){
            oneKeyFlag = 1;
        }

        int bound = 0;
        if (isAutoLogin && ThirdPartyManager.isSupported(GameConfig.platform)) {
            bound = 1;
        }

        int loginType = 60;

        // Any of three conditions gives 300. A non-aliyun login on a platform ThirdPartyManager
        // supports; an aliyun login whose last type was 702 or that has a third-party binding; or
        // an auto-login on a supported platform. Otherwise the result is 100 or 60.
        if (bound == 1 || oneKeyFlag == 1 || manualFlag == 1) {
            loginType = 300;
        } else if (isAutoLogin) {
            // For auto-login, 100 needs the newest database entry to be non-UC and ticket login to
            // be enabled. Example: equal latest times make isLastUCLoginInDb false, so with
            // tickets enabled the result is 100.
            if (!isLastUCLoginInDb() && LoginWidgetConfig.isTicketLoginEnabled()) {
                loginType = 100;
            } else {
                loginType = 60;
            }
        } else if (lastLoginType != 0 && LoginWidgetConfig.isTicketLoginEnabled()) {
            loginType = 100;
        } else {
            loginType = 60;
        }

        Logger.debug(TAG, "getLastLoginWidgetType", "判断本次登录所使用的类型 = " + loginType);
        return loginType;
    }

    /**
     * 显示登录ctrl(会弹出登录框)
     * @param type
     *            要显示的登录界面类型
     */
    private static void switchToManualLogin(int type) {

        // ticketManualLogin and ucManualLogin both return true and type 300 leaves the flag
        // unchanged, so showWidget runs for every type. The helpers are called for their side
        // effects before the page opens.
        boolean isTrackStat = true;

        StatReporter.reportAction("LW_SWITCH_MANUAL_LOGIN");
        StatReporter.reportStep("st_login_show");

        Logger.debug(TAG, "switchToManualLogin", "转换为手动登录，显示登录界面");

        // With aliyun login and SSO support, manual login is forced, and a requested 300 is
        // replaced by judgeManuLoginType's choice, which can itself be 300.
        if (LoginState.isAliyunLogin()) {
            if (AliyunAccountHelper.isSsoSupported(GameConfig.context)) {
                LogConfig.setForceManualLogin(true);

                if (300 == type) {
                    type = judgeManuLoginType();
                }
            }
        }

        switch (type) {
            case 100:
            case 105:
            case 106:
            case 108:
                isTrackStat = ticketManualLogin();
                break;

            case 300:
                break;

            default:
                // ucManualLogin may copy the last account into GameConfig.defaultAccount before
                // the page opens.
                isTrackStat = ucManualLogin();
                break;
        }

        if (isTrackStat) {
            PageNavigator.showWidget(type);
        }
    }

    /**
     * 登录成功，自动跳转到“页面”逻辑
     * @param result
     */
    private static void onLoginSuccess(ApiResult result) {
        // When processPageJump has already moved to the alpha-test or server-closed page, the
        // welcome prompt and both exit entries are skipped. dispatch still runs either way.
        StatReporter.reportAction("LW_LOGIN_SUCC");
        StatReporter.reportStep("st_login_succ");

        if (!processPageJump(result)) {
            changeToWelcomePrompt();
            ExitDispatcher.put(0, result.getMessage());
            ExitDispatcher.put(-600, "登录退出");
        }

        ExitDispatcher.dispatch();
    }

    /**
     * 是否有缓存的账号
     *
     * @return
     */
    public static boolean hasCachedAccounts() {
        // True when any of the three histories has a record. A null list counts as empty.
        ArrayList<AccountRecord> accountRecords = getCachedAccounts();
        ArrayList<AccountHistory> typedAccountRecords = getCachedAccountsOfType();
        ArrayList<UcidRecord> ucidRecords = getCachedThirdPartyAccounts();
        return (accountRecords != null && accountRecords.size() > 0)
                || (typedAccountRecords != null && typedAccountRecords.size() > 0)
                || (ucidRecords != null && ucidRecords.size() > 0)
                ;
    }

    /**
     * 统一进入简版登录页面
     * @param result
     */
    private static void showSimpleLoginInit(final ApiResult result) {
        // The result is stored on SimpleLoginCtrl before the listener is set and the page opens.
        // The page then works with this login's data, and onSuccess can finish with the same
        // result.
        if (SimpleLoginCtrl.needsInit(result)) {
            SimpleLoginCtrl.setResult(result);
            SimpleLoginCtrl.setLoginResultListener(new LoginResultListener() {
                @Override
                public void onResult(ApiResult apiResult) {
                    // do nothing
                }

                @Override
                public void onSuccess(ApiResult apiResult, LoginParams params) {
                    // 设置成功后改变QQ登录框显示的昵称
                    QqAccount record = AccountFlowManager.getQqHistoryDao().findByGameId(GameConfig.gameParams.getGameId());
                    // The stored nickname is pushed to the prompt before onLoginSuccess, so
                    // changeToWelcomePrompt, which reads the same record for type 301, shows the
                    // updated name.
                    if (null != record && StringUtils.isNotEmpty(record.getNickname())) {
                        AutoPromptManager.updateQqNickname(record.getNickname());
                    }

                    onLoginSuccess(result);
                }

                @Override
                public void onFailure(ApiResult apiResult, LoginParams params) {
                    TrackerManager.getInstance().track(TrackEvent.c_login_fail);
                }
            });
            AutoPromptManager.dismiss();
            Logger.debug(TAG, "decisionsQqInitLoginInfo", "登录进入“简版”初始化UC用户名及密码的界面");
            // The page opens only once SdkViewCtrl supplies an Activity. The bundle selects the
            // core work type 5 and login view 8.
            SdkViewCtrl.getInstance().runWithActivity(new Callback<Activity>() {

                public void handle(Integer errCode, Activity t) {
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "core");
                    bundle.putInt("activity_work_type", 5);
                    bundle.putInt("login_view_type", 8);
                    // Made non-cancelable so the user cannot leave before finishing the setup,
                    // which is the only path to onLoginSuccess here.
                    BaseWidgetCtrl.setCancelable(false);
                    SdkViewCtrl.getInstance().show(bundle);
                }

                @Override
                public void callback(Integer errCode, Activity obj) {
                    handle(errCode, obj);
                }
            });
        }
    }


    /**
     * 处理未开服、内测页面跳转，发生跳转时返回true
     *
     * @param result
     */
    private static boolean processPageJump(final ApiResult result) {
        Logger.debug(TAG, "processPageJump", "在自动登录中，处理未开服，内测页面跳转");

        boolean isPageJump = false;

        if (result != null) {
            // With non-null data, both GameConfig flags are overwritten as a side effect, whether
            // a jump happens or not. With null data they keep their old values and the method
            // returns false.
            final JSONObject response = result.getData();

            if (response != null) {
                GameConfig.hasServiceTicket = result.isAlphaTest();
                GameConfig.displayLogin = result.isServerOpen();
                // The hasServiceTicket check comes first, so when both conditions hold, only
                // enableAlphaTest runs and the server-closed jump is skipped.
                if (GameConfig.hasServiceTicket) {//该用户不是内测用户
                    isPageJump = true;
                    AutoPromptManager.dismiss();
                    LoginController.enableAlphaTest();
                } else if (!GameConfig.displayLogin) {//游戏未开服
                    isPageJump = true;
                    AutoPromptManager.dismiss();
                    LoginController.notifyServerClose();//游戏未开服，跳转页面
                }
            }

        } else {
            Logger.report(TAG, "processPageJump", "INNER", "autoLoginResponse == null", null, 3, "core_4.3.4");
        }

        return isPageJump;
    }

    /**
     * 上报自动登录结果
     *
     * @param result
     */
    private static void reportAutoLoginResult(ApiResult result) {
        // The result must be non-null. The only callers pass a result already checked against
        // null. Code 1 counts as success and every other code as failure.
        String logAutoLoginResult = "";

        switch (result.getCode()) {
            case 1:
                logAutoLoginResult = "autoLogin_succ";
                break;

            default:
                logAutoLoginResult = "autoLOGIN_fail";
                break;
        }

        Logger.stat(logAutoLoginResult, "", "");
        Logger.stat("autoLogin_duration", "cost", "");


    }

    /**
     * 根据登录type自动调用登录
     */
    private static void loginSwitch() {

        Logger.debug(TAG, "loginSwitch", "根据登录类型调用登录");
        // A configured default account overrides every other route and opens the UC page type from
        // getUCLoginType.
        if (StringUtils.isNotEmpty(GameConfig.defaultAccount)) {

            Logger.debug(TAG, "loginSwitch", "使用默认账号登录：" + GameConfig.defaultAccount);
            switchToManualLogin(getUCLoginType());
        } else {
            boolean isManualLogin = LogConfig.isManualLogin();

            // The aliyun control is only started when it holds an account. Otherwise control falls
            // through to the auto/manual decision below. The cast expects ThirdPartyManager to
            // build an AliyunLoginCtrl for this platform.
            if (LoginState.isAliyunLogin() && isManualLogin) {

                AliyunLoginCtrl aliyunLoginCtrl = (AliyunLoginCtrl) ThirdPartyManager.createLoginCtrl(null, GameConfig.platform, null);
                if (aliyunLoginCtrl.account != null) {
                    LoginController.loginCallback = manualLoginCallback;
                    aliyunLoginCtrl.startLogin();

                    return;
                }
            }

            // Auto-login needs all three: not forced manual, no third-party binding, and
            // auto-login enabled. Example: a bound third-party account always goes to the manual
            // branch even with auto-login on.
            boolean autoLogin = !isManualLogin && !LogConfig.isThirdPartyBound() && LogConfig.isAutoLoginEnabled();

            if (autoLogin) {
                Logger.debug(TAG, "loginSwitch", "自动登录");

                reportLoginTypeStat();

                // Last types 301, 302 and 303 go through loginByAccountType. All others go through
                // switchToAutoLogin's widget-type dispatch.
                if (getAccountType() != -1) {
                    Logger.debug(TAG, "loginSwitch", "自动登录 - 授权登录");
                    loginByAccountType();
                } else {
                    switchToAutoLogin();
                }
            } else {
                StatFlagLogger.recordValue(100010, 4);//手动登录

                Logger.debug(TAG, "loginSwitch", "手动登录");
                int manuLoginType = judgeManuLoginType();

                switchToManualLogin(manuLoginType);
            }
        }
    }

    /**
     * 统计：自动登录时的登录方式
     */
    private static void reportLoginTypeStat() {
        // Maps the stored last login type for flag 100010: 0 gives 1, 3 gives 2, anything else
        // gives 3. The manual branch of loginSwitch records 4 on the same flag.
        int loginTypeStat = -1;

        int type = LogConfig.getLastLoginType();
        switch (type) {
            case 0:
                loginTypeStat = 1;
                break;
            case 3:
                loginTypeStat = 2;
                break;
            default:
                loginTypeStat = 3;
                break;
        }

        StatFlagLogger.recordValue(100010, loginTypeStat);
    }

    /**
     * 手动登录时判断登录界面类型
     *
     * @return
     */
    private static int judgeManuLoginType() {
        Logger.debug(TAG, "judgeManuLoginType", "");

        // Starts at 300 and keeps it when the last widget type is 300 and the login is not aliyun.
        // isManualLogin is passed as getLastLoginWidgetType's auto-login argument, so a manual
        // login with platform support also yields 300 here.
        int loginType = 300;
        boolean isManualLogin = LogConfig.isManualLogin();

        if(getLastLoginWidgetType(isManualLogin) != 300 || LoginState.isAliyunLogin()) {
            if (LoginState.isSmsSupported() || LoginState.isAliyunLogin()) {
                // A user counts as new only when login is manual and no advertising data is
                // stored. The flag is reported to event 100002 every time, and only non-new users
                // also get reportLoginWidgetType.
                boolean hasUserAdvData = AccountFlowManager.getUcidHistoryDao().getAdvDataCount() > 0;
                boolean isNewUserByStrategy = isManualLogin && !hasUserAdvData;
                StatReporter.report(new StatEvent(100002, 1, isNewUserByStrategy ? 1 : 0));
                if (!isNewUserByStrategy) {
                    /*上报登录方式*/
                    reportLoginWidgetType();

                }

                // New users try the server order first. If it yields -1, they get 107 with SMS
                // permission or the checker's result, which may again be -1.
                if (isNewUserByStrategy) {
                    //新用户逻辑
                    loginType = resolveLoginType(getLoginOrder(), isNewUserByStrategy);

                    if (loginType == -1) {
                        Logger.debug(TAG, "judgeManuLoginType", "新用户登录");
                        if (SmsPermissionChecker.checkSmsPermission(true)) {
                            loginType = 107;
                        } else {
                            loginType = new SmsPermissionChecker().checkStatusWithSms(true);
                        }
                    }
                } else {
                    //老用户逻辑
                    if (LogConfig.getLastLoginType() != 0) {
                        Logger.debug(TAG, "judgeManuLoginType", "老用户->上次登录类型非UC,走手机号下行登录");
                        loginType = new SmsPermissionChecker().checkStatusWithSms(false);
                    } else {
                        loginType = getUCLoginType();
                    }
                }
            } else {
                // Without SMS support or aliyun login, the page is the plain 60 type.
                loginType = 60;
            }
        }

        // 短信登录开关关闭时(-1)使用账号密码登录界面(getUCLoginType)
        if (loginType == -1) {
            // Example: a new user whose server order is empty, who lacks SMS permission and for
            // whom the checker returns -1, ends here on getUCLoginType's 60, 61, 63 or 64.
            loginType = getUCLoginType();
        }
        return loginType;

    }

    /**
     * 刷新登录记录中的登录类型
     */
    private static void refreshLoginRecordType() {
        // Acts only during manual login. Both lists must be non-null, since size() is called
        // directly. The first element of each list is taken as its latest login.
        boolean isManualLogin = LogConfig.isManualLogin();
        if(isManualLogin){
            long uctimestamp = -1;
            ArrayList<AccountRecord> accountRecords = getCachedAccounts();
            if(accountRecords.size() != 0){
                uctimestamp = accountRecords.get(0).getLoginTime();
                // The newer history wins. Example: ucid record time 1000 and typed record time
                // 2000 set 0 and then 3. If only the ucid history has entries, the type stays 0;
                // with both empty it is left unchanged.
                LogConfig.setLastLoginType(0);
            }
            ArrayList<AccountHistory> cachedAccountsOfType = getCachedAccountsOfType();
            if(cachedAccountsOfType.size() != 0
                    && cachedAccountsOfType.get(0).getLoginTime() > uctimestamp){
                LogConfig.setLastLoginType(3);
            }
        }
    }

    /**
     * 获取UC登录界面类型，同时决定是否显示快速注册入口
     * @return 60、61、63 或 64
     */
    private static int getUCLoginType(){
        // Two booleans select one of four page types. Without stored ucids and with SMS
        // permission, it is 61 (or 64 when the account limit is reached). Otherwise it is 60 (or
        // 63 when the limit is reached). Both flags are also recorded for statistics under 100006
        // and 100009.
        Logger.debug(TAG, "getUCLoginType", "");

        boolean isLastHasUcidRecord = AccountFlowManager.getAccountHistoryDao().getUcidCount() > 0;//是否包含ucid信息
        StatFlagLogger.recordFlag(100006, isLastHasUcidRecord);
        boolean isSmsOktoShowStrategy = SmsPermissionChecker.checkSmsPermission(false);

        boolean isCanOneClickLogin = !isLastHasUcidRecord && isSmsOktoShowStrategy;

        //当前账号数是否达到上限,如果达到了，隐藏快速注册入口
        boolean hideFastRegisterEntrance = AccountLimit.isMaxAccountReached();
        Logger.debug(TAG, "getUCLoginType", (hideFastRegisterEntrance?"隐藏":"展示")+"快速注册入口");

        StatFlagLogger.recordFlag(100009, hideFastRegisterEntrance);

        int currentLoginWay = 0;
        if(isCanOneClickLogin){
            Logger.debug(TAG, "getUCLoginType", "UC登录带一键登录");
            currentLoginWay = hideFastRegisterEntrance
                    ? 64
                    : 61;
        }else{
            Logger.debug(TAG, "getUCLoginType", "UC登录‘不带’一键登录");
            currentLoginWay = hideFastRegisterEntrance
                    ? 63
                    : 60;
        }
        return currentLoginWay;

    }

    /**
     * Needs either a cached username or both an access token and an auth code. A failed request or
     * missing credentials fall back to the manual page for the stored last login type.
     */
    private static void taobaoAutoLogin() {
        Logger.debug(TAG, "taobaoAutoLogin", "淘宝自动登录");
        final int accountType = LogConfig.getLastLoginType();
        final LoginParams params = new LoginParams();
        params.setLoginType(303);
        String username = LogConfig.getCachedUsername();
        String accessToken = LogConfig.getCachedAccessToken();
        String authorizationCode = LogConfig.getCachedAuthCode();
        String mid = LogConfig.getCachedMid();

        // 授权参数是否齐全
        boolean isLogin = params.getLoginType() == 303
                && (StringUtils.isNotEmpty(username) || (StringUtils.isNotEmpty(accessToken) && StringUtils.isNotEmpty(authorizationCode)));
        if (isLogin) {

            LoginController.loginCallback = switchToManualCallback;
            LoginController.serverCloseCallback = serverCloseCallback;
            LoginController.alphaTestCallback = alphaTestCallback;

            NoticeStats.show(GameConfig.context);
            AutoPromptManager.showTaobaoLogining(mid);
            startLoginingPromptTimer();
            GameConfig.isWidgetShown = false;

            // The access token goes in as the ticket and the username as the token.
            params.setTicket(accessToken);
            params.setToken(username);
            params.setAuthCode(authorizationCode);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loginCancelled = false;
                    ApiResult result = LoginController.login(params);
                    processAutoLoginResult(accountType, result);
                }
            }).start();

        } else {
            Logger.debug(TAG, "taobaoAutoLogin", "淘宝自动登录失败，缓存参数缺失，类型：" + accountType);

            LogConfig.setForceManualLogin(true);
            switchToManualLogin(accountType);
        }
    }

    /**
     * 判断数据库中保存的上一次登录是否UC登录
     *
     * @return boolean
     */
    private static boolean isLastUCLoginInDb() {
        // A strict comparison: equal latest times count as not UC.
        boolean isUclogin = AccountFlowManager.getAccountHistoryDao().getLatestLoginTime() < AccountFlowManager
                .getUcidHistoryDao().getLatestLoginTime() ? true : false;
        Logger.debug(TAG, "isLastUCLoginInDb", "判断数据库中保存的上一次是否为uc登录:"
                + isUclogin);
        return isUclogin;
    }

    /**
     * 当前登录是否授权登录
     * 授权登录返回登录类型(301、302、303)，否则返回-1
     */
    private static int getAccountType() {
        // Only 301, 302 and 303 pass through. Every other stored type, including 0 and the ticket
        // or third-party types, becomes -1.
        int result = LogConfig.getLastLoginType();
        if (result != 301
                && result != 302
                && result != 303) {
            result = -1;
        }
        return result;
    }

    /**
     * 手机号登录
     *
     * @return
     */
    private static boolean ticketManualLogin() {
        // Only records statistics and always returns true, so switchToManualLogin always opens the
        // page afterwards.
        Logger.debug(TAG, "ticketManualLogin", "ticketManualLogin手动登录");
        StatReporter.reportAction("LW_TICKET_MANUAL_LOGIN_CALL");
        Logger.stat("lw.mobi.init.pv", "S", "");

        return true;
    }

    /**
     * 手机号自动登录
     */
    private static void ticketAutoLogin() {
        Logger.debug(TAG, "ticketAutoLogin",
                "ticketAutoLogin自动登录");
        StatReporter.reportAction("LW_TICKET_AUTO_LOGIN_CALL");
        // Needs the stored account for the last type and a ticket for that account in the account
        // history. If either is missing, login is forced to manual and the page comes from
        // judgeManuLoginType.
        final int accountType = LogConfig.getLastLoginType();
        // account为手机号
        String account = LogConfig.getAccount(accountType);

        // 防止第一次登录，未注册账号的情况下登录，再次弹出登录页面
        if (StringUtils.isNotEmpty(account)) {

            String ticket = AccountFlowManager.getAccountHistoryDao().getTicket(account);

            if (StringUtils.isNotEmpty(ticket)) {
                LoginController.loginCallback = switchToManualCallback;
                LoginController.serverCloseCallback = serverCloseCallback;
                LoginController.alphaTestCallback = alphaTestCallback;

                NoticeStats.show(GameConfig.context);
                //显示loginingPrompt，设置自动消失时间
                AutoPromptManager.showLogining(account);
                startLoginingPromptTimer();
                GameConfig.isWidgetShown = false;
                final LoginParams params = new LoginParams();
                params.setAccount(account);
                params.setLoginType(accountType);
                params.setTicket(ticket);
                params.setLoginWay(1);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loginCancelled = false;
                        // judgeManuLoginType is evaluated after the request returns, on the
                        // worker, even when the login succeeded. Its page choice and its
                        // statistics reflect the state after login.
                        ApiResult result = LoginController.login(params);
                        //走自动登录失败出口
                        processAutoLoginResult(judgeManuLoginType(), result);
                    }
                }).start();

            } else {
                Logger.debug(TAG, "ticketAutoLogin", "ticket为空时，强制进入手动登录界面");
                LogConfig.setForceManualLogin(true);
                switchToManualLogin(judgeManuLoginType());
            }

        } else {
            Logger.debug(TAG, "ticketAutoLogin", "防止第一次登录，未注册账号的情况下登录，再次弹出登录页面");
            //防止第一次登录，未注册账号的情况下登录，再次弹出登录页面
            LogConfig.setForceManualLogin(true);
            switchToManualLogin(judgeManuLoginType());
        }
    }

    /**
     * 三方登录自动登录
     */
    private static void thirdPartyAutoLogin() {
        // Types above 700 go to thirdPartyTicketLogin. Lower types need a third-party history
        // record, whose stored password is sent as the service ticket. Every failure here opens
        // manual page 300.
        Logger.debug(TAG, "thirdPartyAutoLogin", "thirdPartyautoLogin自动登录");
        StatReporter.reportAction("LW_THIRD_PARTY_AUTO_LOGIN_CALL");
        int accountType = LogConfig.getLastLoginType();
        String account = LogConfig.getThirdPartyAccount();
        if (StringUtils.isNotEmpty(account)) {
            if (accountType > 700) {
                thirdPartyTicketLogin(accountType, account);
            } else {
                UcidRecord ucidRecord = AccountFlowManager.getThirdPartyHistoryDao().findRecord(accountType, account);
                if (null != ucidRecord) {

                    LoginController.loginCallback = manualLoginCallback;
                    LoginController.serverCloseCallback = serverCloseCallback;
                    LoginController.alphaTestCallback = alphaTestCallback;

                    NoticeStats.show(GameConfig.context);
                    //将loginingPrompt变成第三方loginingPrompt
                    AutoPromptManager.showLogining(account);
                    startLoginingPromptTimer();
                    GameConfig.isWidgetShown = false;

                    final LoginParams params = new LoginParams();
                    params.setAccount(account);
                    params.setLoginType(accountType);
                    params.setServiceTicket(ucidRecord.getPassword());
                    params.setLoginForm(1);
                    params.setLoginWay(1);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            loginCancelled = false;
                            ApiResult apiResult = ThirdPartyManager.login(GameConfig.platform, params);
                            processAutoLoginResult(300, apiResult);
                        }
                    }).start();
                } else {
                    Logger.debug(TAG, "thirdPartyAutoLogin", "ticket为空时，强制进入手动登录界面");
                    LogConfig.setForceManualLogin(true);
                    switchToManualLogin(300);
                }
            }
        } else {
            Logger.debug(TAG, "thirdPartyAutoLogin", "防止第一次登录，未注册账号的情况下登录，再次弹出登录页面");
            //防止第一次登录，未注册账号的情况下登录，再次弹出登录页面
            LogConfig.setForceManualLogin(true);
            switchToManualLogin(300);
        }
    }

    /**
     * Same rule as taobaoAutoLogin with type 302: a cached username, or an access token plus an
     * auth code, is needed. Otherwise manual login is forced for the last login type.
     */
    private static void alipayAutoLogin() {
        Logger.debug(TAG, "alipayAutoLogin", "支付宝账号自动登录");
        final int accountType = LogConfig.getLastLoginType();
        final LoginParams params = new LoginParams();
        String accessToken = LogConfig.getCachedAccessToken();
        String username = LogConfig.getCachedUsername();
        String authorizationCode = LogConfig.getCachedAuthCode();
        params.setAuthCode(authorizationCode);
        params.setTicket(accessToken);
        params.setToken(username);
        params.setLoginForm(0);
        params.setLoginType(302);
        String mid = LogConfig.getCachedMid();

        boolean isLogin = params.getLoginType() == 302
                && (StringUtils.isNotEmpty(username) || (StringUtils.isNotEmpty(accessToken) && StringUtils.isNotEmpty(authorizationCode)));
        if (isLogin) {

            LoginController.loginCallback = switchToManualCallback;
            LoginController.serverCloseCallback = serverCloseCallback;
            LoginController.alphaTestCallback = alphaTestCallback;

            NoticeStats.show(GameConfig.context);
            AutoPromptManager.showAlipayLogining(mid);
            startLoginingPromptTimer();
            GameConfig.isWidgetShown = false;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    loginCancelled = false;
                    ApiResult result = LoginController.login(params);
                    processAutoLoginResult(accountType, result);
                }
            }).start();

        } else {
            Logger.debug(TAG, "taobaoAutoLogin", "支付宝自动登录失败，缓存参数缺失，类型：" + accountType);

            LogConfig.setForceManualLogin(true);
            switchToManualLogin(accountType);
        }
    }

    /**
     * Tries the per-game record first. When that record's bound account has a stored password in
     * the ucid history, the request is rebuilt as a type-0 password login and the token is
     * cleared. Without a usable record, credentials come from LogConfig, and useSdkQqInfo is set
     * when both token and username exist.
     */
    private static void qqAutoLogin() {
        Logger.debug(TAG, "qqAutoLogin", "qqAutoLogin自动登录");
        final int accountType = LogConfig.getLastLoginType();
        final LoginParams params = new LoginParams();


        params.setLoginType(301);

        String accessToken = "";
        String username = "";
        String mid = "";
        {
            QqAccount qqAccount = AccountFlowManager.getQqHistoryDao().findByGameId(GameConfig.gameParams.getGameId());
            if (null != qqAccount && StringUtils.isNotEmpty(qqAccount.getAccessToken())) {
                accessToken = qqAccount.getAccessToken();
                username = qqAccount.getUsername();
                mid = qqAccount.getMid();

                String accountStr = qqAccount.getBoundAccount();
                if(StringUtils.isNotEmpty(accountStr)){
                    AccountRecord accountRecord = AccountFlowManager.getUcidHistoryDao().findRecord(accountStr);
                    if(accountRecord != null
                            && StringUtils.isNotEmpty(accountRecord.getPassword())){
                        params.setLoginType(0);
                        params.setAccount(accountStr);
                        params.setServiceTicket(accountRecord.getPassword());
                        params.setPassword(accountRecord.getPassword());
                        params.setEncryptType(1);
                        params.setLoginForm(1);
                        params.setUseToken(false);
                        params.setAuthLogin(true);
                        params.setTicket("");
                        params.setToken("");
                    }
                }
            } else {
                // 缓存信息丢失时使用SDK获取到的信息
                accessToken = LogConfig.getQqAccessToken();
                username = LogConfig.getQqUsername();
                mid = LogConfig.getQqMid();

                if (StringUtils.isNotEmpty(accessToken) && StringUtils.isNotEmpty(username)) {
                    GameConfig.useSdkQqInfo = true;// 丢失缓存信息使用SDK获取到的信息
                }
            }
        }
        // Read as (301 with both token and username) or type 0. A rebuilt type-0 login proceeds
        // even with an empty token. Example: 301 with an empty username forces manual login for
        // the last type.
        if (params.getLoginType() == 301
                && StringUtils.isNotEmpty(accessToken) && StringUtils.isNotEmpty(username) || params.getLoginType() == 0) {


            LoginController.loginCallback = switchToManualCallback;
            LoginController.serverCloseCallback = serverCloseCallback;
            LoginController.alphaTestCallback = alphaTestCallback;

            NoticeStats.show(GameConfig.context);
            AutoPromptManager.showQqLogining(mid);
            startLoginingPromptTimer();
            GameConfig.isWidgetShown = false;

            // Only the unbound 301 case carries the QQ credentials. The token goes in with setToken
            // and the username with setTicket.
            if (params.getLoginType() == 301) {
                params.setToken(accessToken);
                params.setTicket(username);
            }

            new Thread(new Runnable() {

                @Override
                public void run() {
                    loginCancelled = false;
                    ApiResult result = LoginController.login(params);
                    processAutoLoginResult(accountType, result);
                }

            }).start();
        } else {
            Logger.debug(TAG, "qqAutoLogin", "access_token 或 ticket 为空时，再次弹出登录页面，类型：" + accountType);

            LogConfig.setForceManualLogin(true);
            switchToManualLogin(accountType);
        }

    }

    /**
     * UC账号手动登录
     *
     * @return
     */
    private static boolean ucManualLogin() {
        // Copies the last account into defaultAccount only when none is set, so a default supplied
        // by the game wins. Always returns true.
        Logger.debug(TAG, "ucManualLogin", "ucManualLogin手动登录");
        StatReporter.reportAction("LW_UC_MANUAL_LOGIN_CALL");
        Logger.stat("lw.uc.init.pv", "S", "");

        String account = LogConfig.getLastUcAccount();

        if (StringUtils.isNotEmpty(account) && StringUtils.isEmpty(GameConfig.defaultAccount)) {
            GameConfig.defaultAccount = account;
        }

        return true;
    }

    /**
     * UC账号自动登录
     */
    private static void ucAutoLogin() {
        // Four gates must pass: a stored account, no captcha required, a stored password and a
        // login that has not expired. Failing any of them forces manual login and opens page 60.
        // Success also sends its failures to page 60.
        Logger.debug(TAG, "ucAutoLogin", "自动登录");
        StatReporter.reportAction("LW_UC_AUTO_LOGIN_CALL");
        final int accountType = LogConfig.getLastLoginType();
        String useracct = LogConfig.getAccount(accountType);
        if (StringUtils.isNotEmpty(useracct)) {
            String ticket = "";

            boolean needCaptcha = LoginController.isNeedCaptcha(useracct);
            if (!needCaptcha) {
                AccountRecord accountRecord = LoginController.findLocalAccountRecord(useracct);

                if (accountRecord != null) {
                    ticket = accountRecord.getPassword();
                }
                if (StringUtils.isNotEmpty(ticket)) {
                    LoginController.setAlphaAccount(useracct);
                    // accountRecord is non-null here, because a non-empty ticket can only come
                    // from it.
                    boolean loginExpired = LoginController.isLoginExpired(accountRecord.getLoginTime(), useracct);

                    if (!loginExpired) {
                        GameConfig.isLoginInterrupted = false;
                        LoginController.loginCallback = switchToManualCallback;
                        LoginController.serverCloseCallback = serverCloseCallback;
                        LoginController.alphaTestCallback = alphaTestCallback;
                        Logger.stat("autoLogin_duration", "enter", "");

                        NoticeStats.show(GameConfig.context);
                        // Type 1 shows its own prompt. Other types show the account up to the
                        // first '#'; for example "abc#2" shows "abc".
                        if (accountType == 1) {
                            AutoPromptManager.showUcLogining();
                            startLoginingPromptTimer();
                        } else {
                            AutoPromptManager.showLogining(useracct.split("#")[0]);
                            startLoginingPromptTimer();
                        }

                        GameConfig.isWidgetShown = false;
                        final LoginParams params = new LoginParams();

                        params.setAccount(useracct);
                        params.setLoginType(accountType);
                        params.setServiceTicket(ticket);
                        params.setPassword(ticket);
                        params.setEncryptType(1);
                        params.setAuthLogin(true);
                        params.setLoginForm(1);
                        params.setLoginWay(1);

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                loginCancelled = false;
                                ApiResult result = LoginController.login(params);
                                processAutoLoginResult(60, result);
                            }
                        }).start();
                    } else {
                        LogConfig.setForceManualLogin(true);
                        switchToManualLogin(60);
                    }
                } else {

                    LogConfig.setForceManualLogin(true);
                    switchToManualLogin(60);
                }
            } else {
                LogConfig.setForceManualLogin(true);
                switchToManualLogin(60);
            }
        } else {
            LogConfig.setForceManualLogin(true);
            switchToManualLogin(60);
        }
    }

    /**
     * 启动自动登录倒计时，倒计时结束前自动登录成功结果的处理会等待
     */
    private static synchronized void startLoginingPromptTimer() {
        Logger.debug(TAG, "startLoginingPromptTimer", " 启动 LoginingPrompt 倒计时");
        // A countdown starts only when account switching is not allowed and the configured time is
        // positive. The flag is lowered here, synchronously, but the Timer itself is created later
        // on the main thread.
        boolean allowUserChange = GameConfig.gameParams.getFeatureSwitch().isEnableUserChange();//是否支持用户切换账号
        final int autoLoginElapse = AutoLoginConfig.getAutoLoginElapse();
        //不支持切换账户且倒计时长有效
        if (!allowUserChange && autoLoginElapse > 0) {
            loginPromptAllowed = false;

            GameConfig.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    startAutoLoginElapse(autoLoginElapse);
                }
            });
        } else {
            // Example: an elapse of 0, or account switching allowed, leaves loginPromptAllowed
            // true, so a successful result is never held back.
            Logger.debug(TAG, "startLoginingPromptTimer", String.format("无效的倒计时长，autoLoginElapse = <%d>s", autoLoginElapse));

            // 按无效的倒计时长处理
            loginPromptAllowed = true;
        }
    }

    /**
     * 自动登录成功后将loginingPrompt变为welcomePrompt
     */
    private static void changeToWelcomePrompt() {
        Logger.debug(TAG, "changeToWelcomePrompt", "将loginingPrompt变为welcomePrompt");

        // The welcome text depends on the last login type. Type 0 with an empty lastAccount
        // matches no branch and ends in the logged report and blank welcome.
        int accountType = LogConfig.getLastLoginType();
        String outerAccountId = GameConfig.lastAccount;

        if (1 == accountType) {
            AutoPromptManager.showUcWelcome();
        } else if (accountType == 0
                && StringUtils.isNotEmpty(outerAccountId)) {
            // Type 0 shows the account up to the first '#'. Type 3 shows it whole.
            AutoPromptManager.showWelcome(outerAccountId
                    .split("#")[0]);
        } else if (accountType == 3
                && StringUtils.isNotEmpty(outerAccountId)) {
            AutoPromptManager.showWelcome(outerAccountId);
        } else if (301 == accountType) {// QQ登录，用户名为昵称
            QqAccount qqAccount = AccountFlowManager.getQqHistoryDao().findByGameId(GameConfig.gameParams.getGameId());
            // Type 301 shows a welcome only when the per-game record has a nickname; otherwise no
            // welcome is shown.
            if (null != qqAccount && StringUtils.isNotEmpty(qqAccount.getNickname())) {
                AutoPromptManager.showQqWelcome(qqAccount.getNickname());
            }
        } else if (302 == accountType) {// 支付宝登录，用户名为昵称
            AutoPromptManager.showAlipayWelcome(GameConfig.nickName);
        } else if (303 == accountType) {// 淘宝登录，用户名为昵称
            AutoPromptManager.showTaobaoWelcome(GameConfig.nickName);
        } else if (accountType > 500) {
            switch (accountType) {
                case 701:
                    AutoPromptManager.showPartnerWelcome(GameConfig.nickName);
                    break;
                case 702:
                    AutoPromptManager.showWelcome(GameConfig.nickName);
                    break;
                default:
                    AutoPromptManager.showWelcome(outerAccountId);
                    break;
            }
        } else {

            Logger.report(TAG, "changeToWelcomePrompt", "unknown",
                    "账户类型和账户信息对应不上，accountType == " + accountType + "， account == "
                            + outerAccountId, null, 3, "core_4.3.4");

            //用户名为空时，显示空白字符串
            AutoPromptManager.showEmptyWelcome();
        }
    }

    /**
     * 切换为自动登录：显示loginingPrompt
     */
    private static void switchToAutoLogin() {
        Logger.debug(TAG, "switchToManualLogin", "切换到自动登录");
        StatReporter.reportStep("st_login_autologin");

        // getLastLoginWidgetType(false) yields 60, 100 or 300. 100 goes to ticketAutoLogin, 300 to
        // thirdPartyAutoLogin and 60 to ucAutoLogin.
        int loginType = getLastLoginWidgetType(false);

        switch (loginType) {
            case 100:
            case 105:
            case 106:
            case 107:
            case 108:
                ticketAutoLogin();
                break;

            case 300:
                thirdPartyAutoLogin();
                break;

            default:
                ucAutoLogin();
                break;
        }
    }

    /**
     * 当登录账号为三方账号时，调相应走登录逻辑
     */
    private static void loginByAccountType() {
        // Only called after getAccountType returned a value other than -1, so exactly one branch
        // runs. The empty default does nothing.
        switch (getAccountType()) {
            case 301:
                qqAutoLogin();
                break;
            case 302:
                alipayAutoLogin();
                break;
            case 303:
                taobaoAutoLogin();
                break;
            default:
                break;
        }
    }
}
