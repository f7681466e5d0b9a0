package cn.uc.gamesdk.core.account;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.GameLoginResult;
import cn.uc.gamesdk.core.account.thirdparty.ThirdPartyManager;
import cn.uc.gamesdk.core.dispatch.ExitDispatcher;
import cn.uc.gamesdk.core.menu.MenuMsgDisplayCtrl;
import cn.uc.gamesdk.core.message.MsgCtrlBase;
import cn.uc.gamesdk.core.notice.login.NoticeCtrl;
import cn.uc.gamesdk.core.prompt.auto.AutoPromptManager;
import cn.uc.gamesdk.core.platform.PageNavigator;
import cn.uc.gamesdk.core.config.ConfigFetcher;
import cn.uc.gamesdk.core.session.SessionManager;
import cn.uc.gamesdk.core.loading.NoticeStats;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.data.model.AccountHistory;
import cn.uc.gamesdk.lib.model.account.AccountInfo;
import cn.uc.gamesdk.lib.data.model.AccountRecord;
import cn.uc.gamesdk.lib.data.model.GameAccount;
import cn.uc.gamesdk.lib.data.model.QqAccount;
import cn.uc.gamesdk.lib.data.model.UcidRecord;
import cn.uc.gamesdk.lib.db.AccountFlowManager;
import cn.uc.gamesdk.lib.db.dao.AccountHistoryDao;
import cn.uc.gamesdk.lib.db.dao.AliyunHistoryDao;
import cn.uc.gamesdk.lib.db.dao.GameHistoryDao;
import cn.uc.gamesdk.lib.db.dao.QqHistoryDao;
import cn.uc.gamesdk.lib.db.dao.RecordHistory;
import cn.uc.gamesdk.lib.db.dao.UcidGameDao;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatReporter;
import cn.uc.gamesdk.lib.login.LoginParams;
import cn.uc.gamesdk.lib.login.LoginTypeNames;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.ApiResult;
import cn.uc.gamesdk.lib.net.UrlBuilder;
import cn.uc.gamesdk.lib.net.request.AlphaVerifyParams;
import cn.uc.gamesdk.lib.net.request.ChangePasswordParams;
import cn.uc.gamesdk.lib.net.request.LoginRequestParams;
import cn.uc.gamesdk.lib.net.request.RefreshLoginParams;
import cn.uc.gamesdk.lib.net.request.SmsCodeParams;
import cn.uc.gamesdk.lib.net.request.SmsLoginParams;
import cn.uc.gamesdk.lib.net.request.ThirdPartyLoginParams;
import cn.uc.gamesdk.lib.net.request.TicketLoginParams;
import cn.uc.gamesdk.lib.net.request.TicketVerifyParams;
import cn.uc.gamesdk.lib.net.request.UcidHistoryParams;
import cn.uc.gamesdk.lib.config.LogConfig;
import cn.uc.gamesdk.lib.util.net.NetworkUtils;
import cn.uc.gamesdk.lib.util.security.RsaEncryptor;
import cn.uc.gamesdk.lib.util.stat.event.SdkEventTracker;
import cn.uc.gamesdk.lib.util.text.JsonUtils;
import cn.uc.gamesdk.lib.util.text.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state here is static and shared across the process: the refresh timer, the captcha account
 * set, the in-flight request client and the background relogin flag. Login methods update
 * GameConfig and LogConfig as side effects and rewrite response 99 to -5.
 */
public class LoginController {
    public static final String LOG_TAG = "LoginCtrl";
    //需要验证码的账号SET
    private static Set<String> captchaAccounts = null;
    //最后刷新登录状态的时间，判断是否需要提前刷新
    private static long lastRefreshTime = 0;
    private static Timer refreshTimer = null;
    //是否需要后台重新登录
    private static boolean backgroundLoginPending = false;
    public static boolean loginInProgress = false;

    public static Callback<Object> loginCallback = null; // 登录回调
    public static Callback<Object> serverCloseCallback = null;
    public static Callback<Object> alphaTestCallback = null;

    /**
     * 当前请求的客户端，取消登录时用于中断请求
     **/
    private static ApiClient apiClient = null;
    /**
     * 登录有效期
     */
    private static long loginValidityMillis = 7776000000L;//默认是3个月的毫秒时间

    /**
     * 从本地寻找当前绑定账号的记录
     * 找到返回 AccountRecord
     * 找不到返回 null
     */
    private static AccountRecord findAccountRecord(String uid, ArrayList<AccountRecord> ucidRecordList) {
        // The match ignores case, the first match wins, and null comes back when none matches. uid
        // must not be null.
        for (int i = 0; i < ucidRecordList.size(); i++) {
            if (uid.equalsIgnoreCase(ucidRecordList.get(i).getUid())) {
                return ucidRecordList.get(i);
            }
        }
        return null;
    }

    /**
     * ucid登录
     *
     * @param input   登录的数据
     * @return 登录结果
     */
    private synchronized static ApiResult ucLogin(int retryCount, LoginParams input, boolean resumed) {
        // retryCount is the number of extra attempts allowed on response 133; doLogin and
        // backgroundLogin pass 1, so at most two requests are sent. This method holds the class
        // lock shared with the other synchronized login methods, so those logins run one at a
        // time. The recursive retry re-enters the same lock.
        Logger.stat("lw.uc.login", "", "");

        JSONObject loginInfo = null;

        LoginRequestParams loginRequestParams;
        try {
            // Building the request fails on an RSA problem or an unknown encryptType. The
            // exception message is then returned under code 101, and no request is sent.
            loginRequestParams = buildLoginData(input);
        } catch (Exception e) {
            return ApiResult.create(101, e.getMessage());
        }

        // The client sits in the static field only while the request runs, so cancelLogin can
        // abort it. The field is cleared right after the call returns.
        apiClient = new ApiClient();
        ApiResult apiResult = apiClient.send("ucid.user.login", loginRequestParams, "core_4.3.4");
        apiClient = null;

        Logger.debug(LOG_TAG, "ucLogin", "执行ucid登录，用户名：" + input.getAccount() + ",登录结果：" + apiResult.getCode() + ",登录响应码：" + apiResult.getCode());

        //处理后台返回的验证数据
        if (apiResult.getData() instanceof JSONObject)
            loginInfo = apiResult.getData();
        if (loginInfo != null) {
            // A missing isCheckCaptcha counts as 0 and removes the account from the captcha set.
            // Values other than 0 and 1 leave the set unchanged.
            int isCheckCaptcha = loginInfo.optInt("isCheckCaptcha", 0);
            //如果后台返回是0则为不需要验证码
            if (isCheckCaptcha == 0) {
                updateCaptchaAccount(input.getAccount(), false);
            //如果后台返回是1则需要验证码
            } else if (isCheckCaptcha == 1) {
                updateCaptchaAccount(input.getAccount(), true);
            } else {

                Logger.report(LOG_TAG, "ucLogin", "json", "server return isCheckCaptcha error", null, 63, "core_4.3.4");
            }
        }
        //是否登录成功
        if (apiResult.isSuccess()) {
            Logger.stat("lw.uc.login.succ", "", "");
            if (StringUtils.isNotEmpty(input.getCaptcha())) {
                Logger.stat("captcha_login_success", "", "");
            }
            // Success ends any pending background relogin, so the refresh timer goes back to plain
            // sid refreshes.
            backgroundLoginPending = false;
            LogConfig.setLastUcid(input.getAccount());
            if (LogConfig.isManualLogin()) {
                LogConfig.setForceManualLogin(false);
            }
            JSONObject data = apiResult.getData();
            try {
                // getInt and getString throw when ucid, gameName, sid or timeout is missing. The
                // remaining steps, including the history save and the loggedIn flag, are then
                // skipped, while the returned result still reports success.
                GameConfig.ucid = data.getInt("ucid");//ucid
                GameConfig.gameName = data.getString("gameName");//游戏code
                GameConfig.nickName = data.optString("nickName");//用户昵称
                GameConfig.serviceTicket = data.optString("serviceTicket");//充值ticket
                //ucid改变后需要同步状态到游戏
                Bundle params = new Bundle();
                params.putInt("ucid", GameConfig.ucid);
                CoreDispatcher.getInstance().getSdkCallbackListener().callback(4, params);

                //开启刷新线程
                startSessionRefresh(data.getString("sid"), data.getInt("timeout"));
                // This same object is what backgroundLogin later rewrites with the stored
                // password, opType and encryptType.
                GameConfig.lastLoginParams = input;//记录上一次登录信息
                GameConfig.lastAccount = input.getAccount();
                //需要保存登录的记录
                saveUcidHistory(input, loginRequestParams.getPassword());
                GameConfig.loggedIn = true;
                GameConfig.guest = false;
                //更新登录状态
                applyLoginState(apiResult, input.getAccount(), resumed);
                if (GameConfig.rememberPassword) {
                    LogConfig.applyRememberedPassword();
                }
            } catch (JSONException e) {
                Logger.report(LOG_TAG, "ucLogin", "json", data.toString(), null, 62, "core_4.3.4");
            }
        } else if (apiResult.getCode() == 101) {
            //用户名密码错误
            AutoPromptManager.dismiss();
            // After a wrong password, a remembered record loses its remember flag and the last
            // login type is reset to 0.
            AccountRecord record = queryUcidRecord(input.getAccount());
            //如果需要更新则
            if (record != null && record.isRemember()) {
                record.setRemember(false);
                saveUcidRecord(record);
                LogConfig.setLastLoginType(0);
            }
            StatReporter.reportAction("LW_LOGIN_FAIL_ERRORPASSWORD");
            // Codes 101 and 102 carry the same message, so the user cannot tell an unknown account
            // from a wrong password.
            apiResult = ApiResult.create(101, "账号或密码错误，请重新输入");
        } else if (apiResult.getCode() == 102) {
            //用户名不存在
            AutoPromptManager.dismiss();
            StatReporter.reportAction("LW_LOGIN_FAIL_ERRORACCOUNT");

            apiResult = ApiResult.create(102, "账号或密码错误，请重新输入");
        } else if (apiResult.getCode() == -3) {
            AutoPromptManager.dismiss();
            StatReporter.reportAction("LW_LOGIN_FAIL_ERRORNETWORK");

            apiResult = ApiResult.create(-3, "网络错误，请稍后再试");
        } else if (apiResult.getCode() == 133) {//rsa问题
            StatReporter.reportAction("LW_LOGIN_FAIL_RSADECRYPTFAIL");
            // Response 133 is not retried when the RSA module is not loaded; it becomes -5.
            if (!RsaEncryptor.isLoaded()) {
                //没有加载到RSA模块
                apiResult = ApiResult.create(-5, "网络没有响应，请稍后再试");
            } else {
                //只有RSA加密密码时才进行重试
                if (input.getEncryptType() == 0) {
                    //还有重试机会
                    if (retryCount > 0) {
                        // Only encryptType 0 logins are retried. The retry rebuilds the request,
                        // so the password is RSA-encrypted again and the captcha and statistics
                        // handling runs again.
                        apiResult = ucLogin(retryCount - 1, input, resumed);
                    } else {
                        apiResult = ApiResult.create(-5, "网络没有响应，请稍后再试");
                    }
                } else {
                    // A pass-through password (encryptType 1) that fails with 133 is reported as a
                    // wrong password under code 101.
                    AutoPromptManager.dismiss();
                    apiResult = ApiResult.create(101, "验证失败，请重新输入密码！");
                }
            }
        } else if (apiResult.getCode() == 134) {
            AutoPromptManager.dismiss();
            if (input.getEncryptType() == 1) {
            }
            StatReporter.reportAction("LW_LOGIN_FAIL_IMEICHECKFAIL");
            apiResult = ApiResult.create(101, "验证失败，请重新输入密码！");
        } else if (apiResult.getCode() == 10) {//请求参数错误
            AutoPromptManager.dismiss();
            StatReporter.reportAction("LW_LOGIN_FAIL_ERRORREQUESTPARAMETERS");
            apiResult = ApiResult.create(10, "请求参数错误");
        } else if (apiResult.getCode() == -11) {
            // Cancel (-11), 12 and 13 keep the server's code and message; only the prompt is
            // dismissed.
            StatReporter.reportAction("LW_LOGIN_FAIL_ERRCANCEL");
            AutoPromptManager.dismiss();
        } else if (apiResult.getCode() == 12) {
            AutoPromptManager.dismiss();
        } else if (apiResult.getCode() == 13) {
            AutoPromptManager.dismiss();
        } else {
            AutoPromptManager.dismiss();
            // Only 99 is rewritten to -5; any other unlisted code reaches the caller unchanged.
            if (apiResult.getCode() == 99) {
                StatReporter.reportAction("LW_LOGIN_FAIL_OTHERERROR");
                apiResult = ApiResult.create(-5, "网络没有响应，请稍后再试");
            } else {
                StatReporter.reportAction("LW_LOGIN_FAIL_OTHERERROR");
            }
        }
        return apiResult;
    }

    /**
     * 执行修改密码
     */
    public static ApiResult changePassword(int retryCount, String oldPassword, String newPassword) {
        //组装修改密码要提交给后台的数据包
        ChangePasswordParams params;
        // Response 133 is retried at most retryCount more times, and only while the RSA module is
        // loaded. Response 134 gets a fixed message. On success, the returned sid restarts the
        // refresh timer.
        try {
            params = buildChangePasswordData(oldPassword, newPassword);
        } catch (Exception e) {
            return ApiResult.failure(e.getMessage());
        }
        ApiResult result = ApiClient.call("ucid.user.changePassword", params, "core_4.3.4");
        if (result.isSuccess()) {
            saveSessionFromResult(result);
            GameConfig.loggedIn = true;
            GameConfig.guest = false;
            // Only when the last login was a UC account (type 0) is the local record replaced. It
            // gets the new encrypted password but is no longer remembered, and the
            // remembered-password state is cleared. Other login types keep their stored histories.
            switch (LogConfig.getLastLoginType()) {
                case 0: {
                    AccountRecord r = new AccountRecord();
                    // The record key falls back to the numeric ucid when no account name was
                    // recorded.
                    if (StringUtils.isNotEmpty(GameConfig.lastAccount)) {
                        r.setUid(GameConfig.lastAccount);
                    } else {
                        r.setUid(String.valueOf(GameConfig.ucid));
                    }
                    r.setPassword(params.getNewPassword());
                    r.setRemember(false);
                    r.setLoginTime(System.currentTimeMillis());
                    saveUcidRecord(r);
                    LogConfig.setLastLoginType(0);
                    GameConfig.rememberPassword = false;
                    GameConfig.rememberedPassword = "";
                    break;
                }
                default:
                    break;
            }
        } else if (result.getCode() == 133) {
            if (retryCount > 0) {

                if (!RsaEncryptor.isLoaded()) {
                    result = ApiResult.create(-5, "网络没有响应，请稍后再试");
                } else {
                    result = changePassword(retryCount - 1, oldPassword, newPassword);
                }
            } else {
                result = ApiResult.create(-5, "网络没有响应，请稍后再试");
            }
        } else if (result.getCode() == 134) {
            result = ApiResult.failure("安全验证失败，请联系客服。");
        }
        return result;
    }

    /**
     * UC 账号密码或,或会话密码
     */
    public static ApiResult login(LoginParams input) {
        // This marks the call as resumed, so applyLoginState may dispatch the exit event.
        // loginByAccount passes false instead.
        return loginWithNetworkCheck(input, true);
    }

    /**
     * UC登陆后台账号验证
     */
    public static ApiResult loginWithNetworkCheck(LoginParams input, boolean resumed) {
        // The network check happens before any statistics or state change. The failure result
        // carries only a message.
        if (!ConfigFetcher.isNetworkAvailable()) {
            return ApiResult.failure("网络错误，请稍后再试");
        }
        return doLogin(input, resumed);
    }

    /*
     *第三方登录，开放平台
     */
    private synchronized static ApiResult thirdPartyLogin(LoginParams input, boolean resumed, int retryCount) {
        // Types above 700 go to their own endpoints (701, 702) without the captcha and 133
        // handling. Types up to 700 use the endpoint ThirdPartyManager returns for
        // GameConfig.platform. retryCount is used only for 133.
        Logger.stat("lw.tp.login", "", "");
        ApiResult ret = null;
        JSONObject loginInfo = null;
        if (input.getLoginType() > 700) {
            switch (input.getLoginType()) {
                case 701:
                    ret = login4399(input, resumed);
                    break;
                case 702:
                    ret = aliyunLogin(input, resumed);
                    break;
                default:
                    ret = ApiResult.create(102, "账号类型错误");
            }
        } else {
            LoginRequestParams loginRequestParams;
            try {
                loginRequestParams = buildLoginData(input);
            } catch (Exception e) {
                return ApiResult.create(101, e.getMessage());
            }
            apiClient = new ApiClient();
            //获取对应平台的登录路径
            String uri = ThirdPartyManager.getLoginMethod(GameConfig.platform);
            ret = apiClient.send(uri, loginRequestParams, "core_4.3.4");
            apiClient = null;
            Logger.debug(LOG_TAG, "thirdpartyLogin", "执行第三方账号登录，账号：" + input.getAccount() + ",登录结果：" + ret.getCode() + ",登录响应码：" + ret.getCode());

            if (ret.getData() instanceof JSONObject)
                loginInfo = ret.getData();

            if (loginInfo != null) {
                int isCheckCaptcha = loginInfo.optInt("isCheckCaptcha", 0);
                //如果后台返回是0则为不需要验证码
                if (isCheckCaptcha == 0) {
                    updateCaptchaAccount(input.getAccount(), false);
                    //如果后台返回是1则需要验证码
                } else if (isCheckCaptcha == 1) {
                    updateCaptchaAccount(input.getAccount(), true);
                } else {

                    Logger.report(LOG_TAG, "thirdpartyLogin", "json", "server return isCheckCaptcha error", null, 63, "core_4.3.4");
                }
            }

            if (ret.isSuccess()) {
                Logger.stat("lw.tp.login.succ", "", "");
                if (StringUtils.isNotEmpty(input.getCaptcha())) {
                    Logger.stat("captcha_login_success", "", "");
                }
                backgroundLoginPending = false;
                // The login type and account recorded here are what backgroundLogin and
                // getSavedPassword use to find the stored third-party password.
                LogConfig.setLastLoginType(input.getLoginType());
                LogConfig.setLastThirdPartyAccount(input.getAccount());
                if (LogConfig.isManualLogin()) {
                    LogConfig.setForceManualLogin(false);
                }
                JSONObject data = ret.getData();
                try {
                    GameConfig.ucid = data.getInt("ucid");//ucid
                    GameConfig.gameName = data.getString("gameName");//游戏code
                    GameConfig.nickName = data.optString("nickName");//用户昵称
                    GameConfig.serviceTicket = data.optString("serviceTicket");//充值ticket
                    //ucid改变后需要同步状态到游戏
                    Bundle params = new Bundle();
                    params.putInt("ucid", GameConfig.ucid);
                    CoreDispatcher.getInstance().getSdkCallbackListener().callback(4, params);
                    //开启刷新定时器
                    startSessionRefresh(data.getString("sid"), data.getInt("timeout"));
                    GameConfig.lastLoginParams = input;//记录上一次登录信息
                    GameConfig.lastAccount = input.getAccount();
                    //记录账号的登录历史
                    saveThirdPartyHistory(input, loginRequestParams.getPassword());
                    GameConfig.loggedIn = true;
                    GameConfig.guest = false;
                    //更新登录状态
                    applyLoginState(ret, input.getAccount(), resumed);
                } catch (JSONException e) {
                    Logger.report(LOG_TAG, "thirdpartyLogin", "json", data.toString(), null, 62, "core_4.3.4");
                }
            } else if (ret.getCode() == 133) {//rsa 加密问题
                StatReporter.reportAction("LW_LOGIN_FAIL_RSADECRYPTFAIL");
                if (!RsaEncryptor.isLoaded()) {//RSA没有加载出来
                    ret = ApiResult.create(-5, "网络没有响应，请稍后再试");
                } else {
                    //密码来一次重试机会
                    if (input.getEncryptType() == 0) {
                        if (retryCount > 0) {
                            ret = thirdPartyLogin(input, resumed, retryCount - 1);
                        } else {
                            ret = ApiResult.create(-5, "网络没有响应，请稍后再试");
                        }
                    } else {
                        AutoPromptManager.dismiss();
                        ret = ApiResult.create(101, "验证失败，请重新输入密码！");
                    }
                }
            } else {
                // Other failures keep the server code and message, except 99, which becomes -5.
                AutoPromptManager.dismiss();
                if (ret.getCode() == 99) {
                    ret = ApiResult.create(-5, "网络没有响应，请稍后再试");
                }
            }
        }
        return ret;

    }

    /**
     * 账号名+密码登录,账号类型为系统账号
     */
    public static ApiResult loginByAccount(String account, String password) {
        // encryptType 1 sends the password without RSA. Remember is set, so saveUcidHistory stores
        // the password on success. Because resumed is false, applyLoginState never dispatches the
        // exit event for this call.
        LoginParams params = new LoginParams();
        params.setLoginType(0);
        params.setAccount(account);
        params.setPassword(password);
        params.setRememberPassword(true);
        params.setEncryptType(1);
        return loginWithNetworkCheck(params, false);
    }

    /*
     * 取消刷新定时器
     * */
    public static void cancelRefreshTimer() {

        // With no timer this does nothing. Timer.cancel lets a task that is already running
        // finish.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }


    /**
     * 保存游戏账号与ucid的记录
     */
    private static void saveGameUserRecord(LoginParams input, int ucid, String pass, boolean rememberPassword) {
        // This saves two histories. The ucid record is keyed by the ucid string: an existing one
        // is updated with action "U", otherwise one is added with "A". The game-account record is
        // keyed by the game account name. Without rememberPassword, an existing ucid record keeps
        // its old password but loses the remember flag.
        AccountRecord tempRecord;
        Logger.debug(LOG_TAG, "saveGameUserRecord", "保存绑定游戏账号的ucid登录历史记录");
        RecordHistory recordHistory = AccountFlowManager.getUcidHistoryDao();
        ArrayList<AccountRecord> ucidRecords = recordHistory.getRecords();
        tempRecord = findAccountRecord(String.valueOf(ucid), ucidRecords);
        if (null != tempRecord) {
            tempRecord.setUid(String.valueOf(ucid));
            tempRecord.setLoginTime(System.currentTimeMillis());
            if (rememberPassword) {
                tempRecord.setPassword(pass);
                tempRecord.setRemember(rememberPassword);
            } else {
                if (tempRecord.isRemember()) {
                    tempRecord.setRemember(false);
                }
            }
            tempRecord.setAction("U");
            recordHistory.updateRecord(tempRecord);
        } else {
            tempRecord = new AccountRecord();
            tempRecord.setUid(String.valueOf(ucid));
            tempRecord.setLoginTime(System.currentTimeMillis());
            if (rememberPassword) {
                tempRecord.setPassword(pass);
                tempRecord.setRemember(true);
            } else {
                tempRecord.setRemember(false);
            }
            tempRecord.setAction("A");
            recordHistory.addRecord(tempRecord);
        }
        //更新ucid
        AccountFlowManager.getUcidGameDao().saveUcid(GameConfig.lastAccount);

        Logger.debug(LOG_TAG, "saveGameUserRecord", "保存游戏老账号登录历史记录");
        GameHistoryDao gameHistoryDao = AccountFlowManager.getGameHistoryDao();
        ArrayList<GameAccount> gameAccounts = gameHistoryDao.getAccounts();
        GameAccount record = new GameAccount();
        record.setAccount(input.getAccount());
        // The game-account password is kept only when the input asked to remember it. Otherwise an
        // empty string replaces any earlier one.
        if (input.isRememberPassword()) {
            record.setPassword(input.getPassword());
        } else {
            record.setPassword("");
        }
        record.setUcid(String.valueOf(ucid));
        record.setLoginTime(System.currentTimeMillis());
        if (containsAccount(input.getAccount(), gameAccounts)) {
            gameHistoryDao.updateAccount(record);
        } else {
            gameHistoryDao.addAccount(record);
        }
        LogConfig.setLastLoginType(1);
    }

    /**
     * 3、登陆结束
     */
    public static void finishLogin(LoginParams input, ApiResult ret) throws JSONException {
        // syncLoginState is set first because applyLoginState does nothing while it is false.
        // resumed is true, so the exit event can fire.
        if (LogConfig.isManualLogin()) {
            LogConfig.setForceManualLogin(false);
        }
        GameConfig.syncLoginState = true;
        applyLoginState(ret, input.getAccount(), true);
        onLoginFinished(input, ret);
    }

    /**
     * 第三方账号的登录历史
     * */
    private static void saveThirdPartyHistory(LoginParams input, String pass) {
        Logger.debug(LOG_TAG, "saveUcidRecord", "更新第三方账号登录历史");
        UcidRecord record = new UcidRecord();
        record.setAccount(input.getAccount());
        record.setLoginType(input.getLoginType());
        record.setAppKey(GameConfig.platform);
        //应用id
        record.setGameId(GameConfig.gameParams.getGameId());
        //应用名称
        record.setGameName(GameConfig.gameName);
        record.setLoginTime(System.currentTimeMillis());
        record.setPassword(pass);
        AccountFlowManager.getThirdPartyHistoryDao().saveRecord(record);
    }

    private static void applyLoginResult(LoginParams input, JSONObject data) throws JSONException {
        // optInt leaves ucid at 0 when it is absent, while gameName, sid and timeout are required
        // and throw. Unlike ucLogin, the game is not sent the ucid-change callback here.
        GameConfig.ucid = data.optInt("ucid");
        GameConfig.gameName = data.getString("gameName");
        GameConfig.nickName = data.optString("nickName");
        GameConfig.serviceTicket = data.optString("serviceTicket");

        startSessionRefresh(data.getString("sid"), data.getInt("timeout"));
        GameConfig.lastLoginParams = input;
        GameConfig.lastAccount = input.getAccount();
        GameConfig.loggedIn = true;
        // 置为非游客
        GameConfig.guest = false;
    }


    public static void saveSessionFromResult(ApiResult result) {
        // This does nothing for a null or failed result, or when sid is empty or timeout is not
        // positive. The current timer then keeps running.
        if (result == null || !result.isSuccess()) {
            return;
        }
        JSONObject data = result.getData();
        String sid = JsonUtils.getString(data, "sid", "");
        int timeout = JsonUtils.getInt(data, "timeout", 0);
        if (sid != null && sid.length() > 0 && timeout > 0) {
            startSessionRefresh(sid, timeout);
        }
    }

    //保存qq号登录到ucid_history表
    public static void updateQqLoginToUcidHistory(ApiResult result, LoginParams input) {
        try {
            // The QQ record is written to the ucid_history store twice, first to store 1 and then
            // to store 0, which the logs label sd and data. The ucid_game entry for a store is
            // written only after that store's history write succeeds. Any exception is logged and
            // swallowed.
            if (result == null || input == null) {
                return;
            }
            QqAccount qqAccount = QqAccount.fromResult(result);
            AccountRecord record = new AccountRecord();

            String ucid = "" + qqAccount.getUcid();
            String qqOpenId = qqAccount.getOpenId();

            record.setGameId(GameConfig.gameParams.getGameId());
            record.setLoginTime(System.currentTimeMillis());
            record.setAction("A");
            record.setGameName(GameConfig.gameName);
            record.setRemember(false);
            // "noPwd" is the same marker saveUcidHistory writes in place of a password.
            record.setPassword("noPwd");

            //openId为空时使用ucid
            if (StringUtils.isEmpty(qqOpenId)) {
                qqOpenId = ucid;
            }

            if (StringUtils.isNotEmpty(qqOpenId)) {
                record.setUid(qqOpenId);
                //看看sd卡上ucid_history表是否更新
                boolean success = AccountFlowManager.getUcidHistoryDao().saveRecordTo(record, 1);
                Logger.debug(LOG_TAG, "updateQqLoginToUcidHistory", "sd->db,更新记录到ucid_history时" + (success ? "成功" : "失败"));
                if (success) {
                    success = AccountFlowManager.getUcidGameDao().saveUcidTo(qqOpenId, 1);
                    Logger.debug(LOG_TAG, "updateQqLoginToUcidHistory", "sd->db,更新记录到ucid_game时" + (success ? "成功" : "失败"));
                }

                //看看data上ucid_history表是否更新
                success = AccountFlowManager.getUcidHistoryDao().saveRecordTo(record, 0);
                Logger.debug(LOG_TAG, "updateQqLoginToUcidHistory", "data->db,更新记录到ucid_history时" + (success ? "成功" : "失败"));
                if (success) {
                    success = AccountFlowManager.getUcidGameDao().saveUcidTo(qqOpenId, 0);
                    Logger.debug(LOG_TAG, "updateQqLoginToUcidHistory", "data->db,更新记录到ucid_game时" + (success ? "成功" : "失败"));
                }

            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "updateQqLoginToUcidHistory", "更新ucid_history时出错:" + e.getMessage(), e);
        }
    }

    //根据登录结果更新登录界面状态
    private static void applyLoginState(ApiResult result, String loginUserName, boolean resumed) throws JSONException {
        // The result is applied only while GameConfig.syncLoginState is set. The exit event with
        // code 0 fires only for a resumed login where displayLogin comes out true and
        // hasServiceTicket false.
        boolean display = result.isServerOpen();
        boolean hasServiceTicket = result.isAlphaTest();

        if (GameConfig.syncLoginState) {
            GameConfig.hasServiceTicket = hasServiceTicket;
            GameConfig.displayLogin = display;

            if (resumed && display && !hasServiceTicket) {
                ExitDispatcher.put(0, result.getMessage());
                ExitDispatcher.dispatch();
            }
        }
    }

    /**
     * 保存sid并开启定时刷新
     */
    public static synchronized void startSessionRefresh(String sid, int timeoutSeconds) {
        // An empty sid returns before anything changes, so GameConfig.sid and any running timer
        // stay as they were.
        if (sid == null || sid.length() <= 0) {
            return;
        }

        GameConfig.sid = sid;
        lastRefreshTime = System.currentTimeMillis();
        // Only one refresh timer exists at a time, because the old one is cancelled before a new
        // one is created. When called from inside a tick, the cancel stops further runs while the
        // current run finishes.
        cancelRefreshTimer();
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (needRefreshLogin(timeoutSeconds) && refreshSession()) {
                    // Only a successful refresh or relogin moves the reference time. A failed
                    // attempt keeps it, so the next tick tries again.
                    lastRefreshTime = System.currentTimeMillis();
                }
            }
        }, new Date(System.currentTimeMillis() + 60000), 60000);
    }

    /**
     * 更新需要验证码的账号队列
     */
    private static void updateCaptchaAccount(String account, boolean isCaptcha) {
        // The set is created on first use; isNeedCaptcha treats a set that was never created as
        // "no captcha".
        if (captchaAccounts == null) {
            captchaAccounts = new HashSet<String>();
        }
        if (isCaptcha) {
            if (!captchaAccounts.contains(account))
                captchaAccounts.add(account);
        } else {
            if (captchaAccounts.contains(account))
                captchaAccounts.remove(account);
        }
    }

    /**
     * 取消登录
     */
    public static void cancelLogin(boolean isForceCancel) {
        Logger.debug(LOG_TAG, "cancelLogin", "");
        // A forced cancel only dismisses the notice and exits with code 0. Otherwise the running
        // request is aborted, the loading notice is closed on the main thread, and manual login is
        // forced for the next attempt.
        if (isForceCancel) {
            NoticeCtrl.dismissNotice(false);
            ExitDispatcher.exit(0, "退出登录");
        } else {
            Logger.debug(LOG_TAG, "cancelLogin", "登录中，取消登录");
            NoticeStats.stop();
            GameConfig.mainHandler.post(new Runnable() {
                public void run() {
                    NoticeStats.dismiss();
                }
            });
            // The field is copied to a local first because the login thread sets it to null when
            // its request returns.
            ApiClient client = apiClient;
            if (client != null) {
                client.cancel();
            }
            //账号中心调用结束登录状态
            LoginFacade.setLoginCancelled(true);
            LogConfig.setForceManualLogin(true);
            LoginFacade.cancelAutoLoginElapse();
            // The game gets -2 only when displayLogin is set and hasServiceTicket is not. The same
            // condition gates the state reset below, which runs for both cancel paths.
            if (!GameConfig.hasServiceTicket && GameConfig.displayLogin) {
                if (loginCallback != null) {
                    loginCallback.callback(-2, null);
                }
            }
        }
        //清除登录状态
        if (!GameConfig.hasServiceTicket && GameConfig.displayLogin) {

            GameConfig.sid = "";
            GameConfig.ucid = 0;
            //退出登录
            GameConfig.loggedIn = false;
            Logger.stat("login", "C", "");
            cancelRefreshTimer();
            SessionManager.onLogout();
            // 清除登录提示
            MenuMsgDisplayCtrl.markBusinessRead("");
            LogConfig.setForceManualLogin(true);
            //ucid status
            Bundle params = new Bundle();
            // GameConfig.ucid was zeroed above, so the game receives ucid 0.
            params.putInt("ucid", GameConfig.ucid);
            CoreDispatcher.getInstance().getSdkCallbackListener().callback(4, params);
        }

    }

    /**
     * 判断当前时间是否超过登录状态的有效时间
     * 超过了，则应该要求重新登录
     *
     * @param loginUserName 用判断账号是否需要提示重新登录，如果为 null 则不要求其验证
     * @return true 表示登录过期，false 表示登录状态正常
     */
    public static boolean isLoginExpired(long loginTime, String loginUserName) {
        // Expiry applies only in alpha mode and only to the alpha account. For every other case
        // this returns false.
        if (GameConfig.alphaEnabled) {
            if (StringUtils.isNotEmpty(loginUserName) &&
                    loginUserName.equals(GameConfig.alphaAccount)) {
                // The default validity of 7776000000 ms is 90 days (7776000000 / 86400000). A
                // loginTime of 0 turns the check off.
                long currentTime = System.currentTimeMillis();
                // 如果登录时间是0，则不判断登录状态是否失效
                if (loginTime != 0 && currentTime-loginTime>loginValidityMillis) {
                    Logger.debug(LOG_TAG, "isLoginStateInvalid", "距离上次登录时间超过 " + (currentTime-loginTime) +
                            " ms，合计：" + loginValidityMillis / 86400000L + " 天");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 同步ucid的登录记录到本地
     */
    public static boolean syncUcidHistoryRemote(Context context) {
        /**从sdk服务器获取登录信息**/
        ApiResult result = ApiClient.call("ucid.user.ucidHistory", new UcidHistoryParams(), "core_4.3.4");
        Logger.debug(LOG_TAG, "syncUcidHistoryRemote", "从sdk服务器获取手机登录历史记录" + ",结果：" + result.isSuccess() + ", 响应码：" + result.getCode());
        // A success without a "uids" array still counts as synced. Entries are walked from last to
        // first, so the first server entry is saved last. Entries without a ucid are skipped, a
        // missing loginTime defaults to now, and remember is set only when a password came back.
        if (result.isSuccess()) {
            JSONObject data = result.getData();
            JSONArray ucids = JsonUtils.getArray(data, "uids", (JSONArray) null);
            if (ucids == null) {
                return true;
            }
            //倒序遍历服务器返回的记录
            JSONObject pair;
            for (int i = 0; i < ucids.length(); i++) {
                try {
                    pair = ucids.getJSONObject(ucids.length() - i - 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                    pair = null;
                }
                String ucid = JsonUtils.getString(pair, "ucid", "");
                String password = JsonUtils.getString(pair, "password", "");
                long loginTime = JsonUtils.getLong(pair, "loginTime", System.currentTimeMillis());
                if (ucid != null && ucid.length() > 0) {
                    AccountRecord record = new AccountRecord();
                    record.setUid(ucid);
                    record.setPassword(password);
                    record.setLoginTime(loginTime);
                    if (password != null && password.length() > 0) {
                        record.setRemember(true);
                    } else {
                        record.setRemember(false);
                    }
                    saveUcidRecord(record);
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 保存ucid登录记录，同时更新ucid_game的最后登录账号
     */
    private static boolean saveUcidRecord(AccountRecord record) {
        // This always returns true. The ucid_game entry comes from GameConfig.lastAccount, not
        // from the record, so lastAccount has to be current before this call.
        Logger.debug(LOG_TAG, "saveUcidRecord", "更新ucid登录历史");
        RecordHistory ucidHistoryDao = AccountFlowManager.getUcidHistoryDao();
        AccountFlowManager.getUcidGameDao().saveUcid(GameConfig.lastAccount);
        ucidHistoryDao.saveRecord(record);
        return true;
    }

    /**
     * 校验alpha验证码
     */
    public static boolean verifyAlphaCode(String alphaCode) {
        AlphaVerifyParams params = new AlphaVerifyParams();
        // The code is checked against the current sid.
        params.setSid(GameConfig.sid);
        params.setAlphaCode(alphaCode);
        ApiResult result = ApiClient.call("ucid.user.verifyAlpha",
                params, "core_4.3.4");
        return result.isSuccess();
    }

    /**
     * 登录保存登录历史
     */
    private static boolean saveAccountHistory(String username, String ticket, int type) {
        // Both writes are attempted even if the first fails; the method returns true only when
        // both succeed. The last login type and mobile account are recorded before either write.
        boolean ret = false;
        Logger.debug(LOG_TAG, "saveAccountHistory", "更新登录历史");
        LogConfig.setLastLoginType(type);
        LogConfig.setLastMobileAccount(username);
        AccountHistory history = new AccountHistory();
        history.setAccount(username);
        history.setTicket(ticket);
        history.setStatus(0);
        history.setLoginTime(System.currentTimeMillis());
        //更新账号的历史登录数据库
        AccountHistoryDao accountHistoryDao = AccountFlowManager.getAccountHistoryDao();
        //更新ucid的历史登录数据库
        UcidGameDao ucidGameDao = AccountFlowManager.getUcidGameDao();
        boolean first = accountHistoryDao.saveHistory(history);
        boolean second = ucidGameDao.saveUcid(GameConfig.lastAccount);
        if (first && second) {
            ret = true;
        }
        return ret;
    }

    private static LoginRequestParams buildLoginData(LoginParams loginParams) throws Exception {
        // encryptType 0 RSA-encrypts the password and turns an empty result or any failure into
        // the generic wrong-password message. encryptType 1 passes the password through, and
        // anything else throws. clientType is always 1, and the captcha is sent only when
        // non-empty.
        LoginRequestParams loginData = new LoginRequestParams();
        //设置用户名
        loginData.setAccount(loginParams.getAccount());
        if (loginParams.getEncryptType() == 0) {
            try {
                //密码用RSA加密
                String encryptedPassword = RsaEncryptor.encrypt(1, loginParams.getPassword());
                if (!StringUtils.isNotEmpty(encryptedPassword)) {
                    throw new Exception("账号或密码错误，请重新输入");
                }
                loginData.setPassword(encryptedPassword);
            } catch (Exception e) {
                Logger.report(LOG_TAG, "packLoginData", "json", "密码采用RSA加密失败", null, 2, "core_4.3.4");
                throw new Exception("账号或密码错误，请重新输入");
            }
        } else if (loginParams.getEncryptType() == 1) {
            //不用转换，直接拿过来用
            loginData.setPassword(loginParams.getPassword());
        } else {
            Logger.report(LOG_TAG, "packLoginData", "INNER", "H5传递过来的密码加密类型有误", null, 2, "core_4.3.4");
            throw new Exception("密码加密类型有误");
        }
        loginData.setOpType(loginParams.getOpType());
        loginData.setClientType(1);
        String captcha = loginParams.getCaptcha();
        if (StringUtils.isNotEmpty(captcha)) {
            loginData.setCaptcha(captcha);
        }
        return loginData;
    }

    private static ApiResult doLogin(LoginParams input, boolean resumed) {
        // Dispatch is by login type: 0 is UC, 1 game account, 3 SMS code (or ticket when one is
        // set), 301 QQ, 302 Alipay, 303 Taobao, and above 500 third party with one 133 retry.
        // Other types send nothing and return null, which onLoginFinished counts as a failure.
        Logger.debug(LOG_TAG, "login", "开始登录");
        Logger.stat("login" + "_" + getLoginTypeName(input.getLoginType()), "enter", "");

        ApiResult result = null;
        if (input.getLoginType() == 0) {
            result = ucLogin(1, input, resumed);
        } else if (input.getLoginType() == 1) {
            result = gameLogin(input);
        } else if (input.getLoginType() == 3) {
            if (StringUtils.isEmpty(input.getTicket())) {
                result = mobileLogin(input, resumed);
            } else {
                result = ticketLogin(input, resumed);
            }
        } else if (input.getLoginType() == 301) {
            result = qqLogin(input, resumed);
        } else if (input.getLoginType() == 302) {
            result = alipayLogin(input, resumed);
        } else if (input.getLoginType() == 303) {
            result = taobaoLogin(input, resumed);
        } else if (input.getLoginType() > 500) {
            result = thirdPartyLogin(input, resumed, 1);
        }
        onLoginFinished(input, result);
        Logger.debug(LOG_TAG, "login", "结束登录");
        return result;
    }

    /**
     * 发送短信验证码
     *
     * @param mobilePhone 手机号码
     */
    public static ApiResult sendSmsCode(String mobilePhone, String captcha) {
        // The captcha is sent only when non-empty, and 99 is rewritten to -5.
        SmsCodeParams params = new SmsCodeParams();
        params.setMobile(mobilePhone);
        if (StringUtils.isNotEmpty(captcha)) {
            params.setCaptcha(captcha);
        }
        ApiResult result = ApiClient.call("auth.captcha.sendSmsCode",
                params, "core_4.3.4");
        Logger.debug(LOG_TAG, "sendSmsCode", "请求发送短信验证码，手机号：" + mobilePhone + ",响应码：" + result.getCode());
        if (result.isSuccess() && StringUtils.isNotEmpty(params.getCaptcha())) {
            Logger.stat("captcha_send_smscode_success", "", "");
        }
        if (result.getCode() == 99) {
            result = ApiResult.create(-5, "网络没有响应，请稍后再试");
        }
        return result;
    }

    /**
     * 获取登录类型的名称
     */
    private static String getLoginTypeName(int type) {
        return LoginTypeNames.getName(type);
    }

    /**
     * 获取用户名密码
     */
    public static String getSavedPassword(String account, int loginType) {
        // This returns the secret used for background relogin. Types 0, 1 and above 500 get the
        // stored password, type 3 the ticket, and 302/303 the cached access token. For 301 it is
        // the QQ record's password, but only when its openId equals the account. When no record
        // matches, it returns an empty string.
        switch (loginType) {
            case 1: {
                GameAccount accountInfo = AccountFlowManager.getGameHistoryDao().findAccount(account);
                if (null != accountInfo) {
                    return accountInfo.getPassword();
                }
                return "";
            }
            case 0: {
                AccountRecord record = AccountFlowManager.getUcidHistoryDao().findRecord(account);
                if (null != record) {
                    return record.getPassword();
                }
                return "";
            }
            case 3: {
                AccountHistory history = AccountFlowManager.getAccountHistoryDao().findHistory(account);
                if (null != history) {
                    return history.getTicket();
                }
                return "";
            }
            case 302:
            case 303: {
                String ticket = LogConfig.getCachedAccessToken();
                return ticket == null ? "" : ticket;
            }

            case 301: {
                QqAccount thirdPartyAccount = AccountFlowManager.getQqHistoryDao().findByGameId(GameConfig.gameParams.getGameId());
                if (null != thirdPartyAccount && StringUtils.isEqual(thirdPartyAccount.getOpenId(), account)) {
                    return thirdPartyAccount.getPassword();
                }
                return "";
            }
            default: {

                if (loginType > 500) {
                    UcidRecord record = AccountFlowManager.getThirdPartyHistoryDao().findRecord(loginType, account);
                    if (record != null && StringUtils.isEqual(record.getAccount(), account)) {
                        return record.getPassword();
                    }
                }
                return "";
            }
        }
    }

    public static void switchToManualLogin() {
        Logger.debug(LOG_TAG, "switchToManualLogin", "切换到手动登录");
        LogConfig.setForceManualLogin(true);
        GameConfig.autoLogin = false;
        LoginFacade.login();
    }

    /**
     * 处理登录完后的必要操作
     */
    private static void onLoginFinished(LoginParams input, ApiResult ret) {
        // A null result counts as failure. On success, the extra hosts from the response are
        // applied before the session, message and config hooks run.
        if (ret != null && ret.isSuccess()) {
            Logger.stat("login" + "_" + getLoginTypeName(input.getLoginType()), "S", "");
            handleExtraHosts(ret);
            SessionManager.onLogin();
            //display
            MsgCtrlBase.start();
            LogConfig.onLoginSuccess();
        } else {
            Logger.stat("login" + "_" + getLoginTypeName(input.getLoginType()), "A", "");
        }

    }

    /**
     * 保存或者更新Ucid的登录帐号记录
     */
    private static void saveUcidHistory(LoginParams input, String pwd) {
        // The remembered-password state is reset first and set again only when the stored record
        // is remembered. pwd is the request password, which is ciphertext for encryptType 0.
        AccountRecord tmpRecord = new AccountRecord();
        String username = input.getAccount();
        String inputPassword = input.getPassword();
        boolean rememberPassword = input.isRememberPassword();
        GameConfig.rememberPassword = false;
        GameConfig.rememberedPassword = "";
        //找在游戏里面最近登录的账号，用于设置记住密码和保存密码
        AccountRecord localRecord = queryUcidRecord(username);
        // encryptType 1 keeps the stored remember flag and saves pwd only when the input asks to
        // remember.
        if (input.getEncryptType() == 1) {
            tmpRecord.setUid(username);
            tmpRecord.setLoginTime(System.currentTimeMillis());
            if (localRecord != null && localRecord.isRemember()) {
                tmpRecord.setRemember(true);
                GameConfig.rememberPassword = true;
                GameConfig.rememberedPassword = localRecord.getRememberedPassword();
                if (rememberPassword) {
                    tmpRecord.setPassword(pwd);
                }
            } else {
                if (rememberPassword) {
                    tmpRecord.setPassword(pwd);
                }
            }
        } else if (input.getEncryptType() == 0) {

            if (localRecord == null) {
                //数据库没有找到记录，直接进行保存记录
                tmpRecord.setUid(username);
                tmpRecord.setLoginTime(System.currentTimeMillis());
                if (rememberPassword && StringUtils.isNotEmpty(pwd)) {
                    tmpRecord.setPassword(pwd);
                }
            } else {
                if (localRecord.isRemember()) {
                    String rememberedPassword = localRecord.getRememberedPassword();
                    //判断是否与记住的密码相同
                    if (StringUtils.isNotEmpty(rememberedPassword) && StringUtils.isNotEmpty(inputPassword) && rememberedPassword.equals(inputPassword)) {
                        tmpRecord.setUid(username);
                        tmpRecord.setLoginTime(System.currentTimeMillis());
                        GameConfig.rememberPassword = true;
                        GameConfig.rememberedPassword = rememberedPassword;
                        if (rememberPassword) {
                            tmpRecord.setPassword("noPwd");
                            tmpRecord.setRemember(true);
                        }
                    } else {
                        tmpRecord.setUid(username);
                        tmpRecord.setLoginTime(System.currentTimeMillis());
                        if (rememberPassword && StringUtils.isNotEmpty(pwd)) {
                            tmpRecord.setPassword(pwd);
                        }
                    }
                } else {
                    //数据库没有记住密码
                    tmpRecord.setUid(username);
                    tmpRecord.setLoginTime(System.currentTimeMillis());
                    if (rememberPassword && StringUtils.isNotEmpty(pwd)) {
                        tmpRecord.setPassword(pwd);
                    }
                }
            }
        } else {
            // An unknown encryptType is reported; nothing is saved and the last login type is left
            // unchanged.
            Logger.report(LOG_TAG, "saveUcidHistory", "INNER", "登录时传递过来的密码加密类型有误，客户端可能被破解", null, 3, "core_4.3.4");
            return;
        }
        saveUcidRecord(tmpRecord);
        LogConfig.setLastLoginType(0);
    }

    /**
     * 解析登录响应中的扩展host参数
     **/
    private static void handleExtraHosts(ApiResult ret) {
        // This reads the optional ex.yyhost list of scope/url pairs, each overriding the host for
        // its scope. A JSON error stops the loop, and entries applied before it stay in effect.
        JSONObject data = ret.getData(), ex;
        if (data != null && data.has("ex")) {
            try {
                ex = data.getJSONObject("ex");
                if (ex != null && ex.has("yyhost")) {
                    JSONObject host;
                    JSONArray yyhosts = ex.getJSONArray("yyhost");
                    if (yyhosts != null && yyhosts.length() > 0) {
                        int l = yyhosts.length();
                        for (int i = 0; i < l; i++) {
                            host = yyhosts.getJSONObject(i);
                            UrlBuilder.setHost(host.getString("scope"), host.getString("url"));
                        }
                    }
                }
            } catch (JSONException je) {

                Logger.debug(LOG_TAG, "loginInternal", "解析登录响应扩展参数错误");
            }
        }
    }

    /**
     * 保存QQ到qq_history
     */
    public static void updateHistoryRecordForQqLogin(ApiResult result, LoginParams input) {
        // Exceptions are logged and swallowed, so a history failure leaves the login result as it
        // was.
        if (result == null || input == null) {
            return;
        }
        try {
            QqAccount qqAccount = QqAccount.fromResult(result);
            qqAccount.setToken(input.getToken());

            //更新记录到qq_Accounts
            QqHistoryDao qqHistoryDao = AccountFlowManager.getQqHistoryDao();
            qqAccount.setAction("A");
            if (qqHistoryDao.saveAccount(qqAccount)) {
                Logger.debug(LOG_TAG, "updateQqLoginToQqHistory", "更新记录到qq_history时成功");
            } else {
                Logger.debug(LOG_TAG, "updateQqLoginToQqHistory", "更新记录到qq_history时失败");
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "updateHistoryRecordForQqLogin", "更新qq_history或出错:" + e.getMessage(), e);
        }
    }

    /**
     * 判断账号是否需要验证码
     *
     * @return true 要验证码，false 不要验证码
     */
    public static boolean isNeedCaptcha(String account) {
        // Returns false when no login has reported a captcha requirement yet, or when the account
        // is empty.
        boolean retval = false;
        if (captchaAccounts == null) {
            Logger.debug(LOG_TAG, "isNeedCaptcha", "checkCaptchaAccounts is null");
        } else if (StringUtils.isEmpty(account)) {
            Logger.debug(LOG_TAG, "isNeedCaptcha", "account is null");
        } else {
            retval = captchaAccounts.contains(account);
        }
        return retval;
    }

    private static boolean containsAccount(String account, ArrayList<GameAccount> accounts) {
        boolean found = false;
        for (int gi = 0; gi < accounts.size(); gi++) {
            // This is an exact, case-sensitive match, unlike findAccountRecord, which ignores
            // case. account must not be null.
            if (account.equals(accounts.get(gi).getAccount())) {
                found = true;
                break;
            }
        }
        return found;
    }

    public static AccountRecord findLocalAccountRecord(String account) {
        RecordHistory recordHistory = AccountFlowManager.getUcidHistoryDao();
        AccountRecord tmpAccountRecord = recordHistory.findRecord(account);
        if (null == tmpAccountRecord) {
            return null;
        } else {
            return tmpAccountRecord;
        }
    }

    private static ChangePasswordParams buildChangePasswordData(String oldPassword, String newPassword) throws Exception {
        String newPwd, oldPwd;
        // The new password is always RSA-encrypted. The old one is passed through when the last
        // login used encryptType 1, and otherwise is encrypted with RsaEncryptor.encrypt(2, ...).
        // Any failure becomes one generic exception.
        try {
            newPwd = RsaEncryptor.encrypt(1, newPassword);
            //自动登录所用的密码已加密，直接使用
            oldPwd = GameConfig.lastLoginParams != null && GameConfig.lastLoginParams.getEncryptType() == 1 ? oldPassword : RsaEncryptor.encrypt(2, oldPassword);
        } catch (Exception ee) {
            Logger.report(LOG_TAG, "constructionChangePasswdData", "INNER", "构造修改密码请求参数出现异常", ee, 2, "core_4.3.4");
            throw new Exception("构造修改密码请求参数出现异常");
        }
        ChangePasswordParams param = new ChangePasswordParams();
        param.setSid(GameConfig.sid);
        param.setOldPassword(oldPwd);
        param.setNewPassword(newPwd);
        // 密码加密类型
        param.setEncryptType(1);
        return param;
    }

    /**
     * 游戏帐号登录
     */
    private synchronized static ApiResult gameLogin(LoginParams input) {
        //组装请求参数，从上层获取值
        Bundle gameparam = new Bundle();
        // The game performs the login through callback 1 and returns a Bundle with "loginResult"
        // and "sid". Bundle.getInt returns 0 for a missing key, so a bundle without loginResult
        // takes the success path. A null bundle, an empty sid, a failed verify or a JSON error all
        // end in the empty-message result at the bottom.
        gameparam.putString("gameAccount", input.getAccount());
        gameparam.putString("password", input.getPassword());
        //返回游戏登录返回的参数
        Bundle result = (Bundle) CoreDispatcher.getInstance().getSdkCallbackListener().callback(1, gameparam);
        ApiResult loginResult = null;
        GameLoginResult gameResult;

        if (result != null) {
            gameResult = new GameLoginResult();
            gameResult.setCode(result.getInt("loginResult"));
            gameResult.setSid(result.getString("sid"));
            Logger.debug(LOG_TAG, "gameLogin", "使用游戏老账号进行登录，游戏传入登录结果是：code = " + gameResult.getCode());

            //取出游戏返回的sid
            String sid = gameResult.getSid();
            switch (gameResult.getCode()) {
                //游戏登录成功 ucid登录成功
                case 0: {
                    //判断sid是否为空
                    if (sid != null && sid.length() > 0) {
                        //对游戏返回的sid参数
                        TicketVerifyParams params = new TicketVerifyParams();
                        params.setSid(sid);
                        //与后台校验sid状态
                        apiClient = new ApiClient();
                        loginResult = apiClient.send("ucid.bind.verify", params, "core_4.3.4");
                        apiClient = null;
                        //sid有效
                        if (loginResult.isSuccess()) {
                            JSONObject data = loginResult.getData();
                            try {
                                String newSid = data.getString("sid");
                                int timeout = data.getInt("timeout");
                                String gameName = data.getString("gameName");
                                int ucid = data.getInt("ucid");
                                String pass = data.getString("password");
                                startSessionRefresh(newSid, timeout);
                                GameConfig.nickName = input.getAccount();//游戏账号名称
                                GameConfig.ucid = ucid;//ucid
                                GameConfig.gameName = gameName;//游戏名称
                                //通知游戏ucid变化
                                Bundle param = new Bundle();
                                param.putInt("ucid", GameConfig.ucid);
                                CoreDispatcher.getInstance().getSdkCallbackListener().callback(4, param);
                                // A non-blank password in the verify response turns on the
                                // remembered-password state and is saved with the ucid record.
                                boolean rememberPassword = StringUtils.isBlank(pass) ? false : true;
                                if (rememberPassword) {
                                    GameConfig.rememberPassword = true;
                                    GameConfig.rememberedPassword = pass;
                                } else {
                                    GameConfig.rememberPassword = false;
                                    GameConfig.rememberedPassword = "";
                                }
                                GameConfig.lastLoginParams = input;//记录上一次登录信息
                                // This is set before saveGameUserRecord, which writes
                                // GameConfig.lastAccount into ucid_game.
                                GameConfig.lastAccount = String.valueOf(GameConfig.ucid);//设置成对应的ucid
                                //保存对应记录
                                saveGameUserRecord(input, ucid, pass, rememberPassword);
                                LogConfig.setLastLoginType(1);
                                LogConfig.setLastGameAccount(input.getAccount());
                                //记录游戏老账号和ucid的关系记录
                                LogConfig.setLastUcid(String.valueOf(ucid));
                                //关闭切换账号的提示
                                if (LogConfig.isManualLogin()) {
                                    LogConfig.setForceManualLogin(false);
                                }
                                GameConfig.loggedIn = true;
                                GameConfig.guest = false;

                                applyLoginState(loginResult, null, true);
                                //sid状态有效
                                Logger.debug(LOG_TAG, "gameLogin", "校验sid状态成功！");
                                return loginResult;
                            } catch (JSONException e) {
                                Logger.report(LOG_TAG, "gameLogin", "json", data.toString(), null, 62, "core_4.3.4");
                            }
                        }
                        Logger.debug(LOG_TAG, "gameLogin", "校验sid状态请求失败，响应吗：" + loginResult.getCode());
                    }
                    break;
                }
                case -201: {
                    // Codes -201 and 102 both become 102, while -202 and -203 become -5.
                    AutoPromptManager.dismiss();
                    loginResult = ApiResult.create(102, "账号或密码错误，请重新输入");
                    return loginResult;
                }
                //登录时，网络错误
                case -202: {
                    AutoPromptManager.dismiss();
                    loginResult = ApiResult.create(-5, "网络错误，请稍后再试");
                    return loginResult;
                }
                case -203: {
                    AutoPromptManager.dismiss();
                    loginResult = ApiResult.create(-5, "其他原因导致登录失败");
                    return loginResult;
                }
                case 102: {
                    AutoPromptManager.dismiss();
                    loginResult = ApiResult.create(102, "账号或密码错误，请重新输入");
                    return loginResult;
                }
                default: {
                    AutoPromptManager.dismiss();
                    // Unlisted codes other than 99 fall through to the generic failure at the end.
                    if (gameResult.getCode() == 99) {//http 的错误
                        loginResult = ApiResult.create(-5, "网络没有响应，请稍后再试");
                        return loginResult;
                    }
                }
            }
        }
        Logger.debug(LOG_TAG, "gameLogin", "游戏账号登录失败，loginResult为空或者校验sid失败");
        loginResult = ApiResult.fromMessage("");
        return loginResult;
    }


    /**
     * 手机短信验证码登录
     **/
    private synchronized static ApiResult mobileLogin(LoginParams input, boolean resumed) {
        // On success, the ticket from the response is stored as the type 3 history entry.
        // backgroundLogin later reads it through getSavedPassword to replay the login with
        // ticketLogin.
        Logger.stat("lw.mobi.login", "", "");
        SmsLoginParams params = new SmsLoginParams();
        params.setMobile(input.getAccount());
        params.setSmsCode(input.getSmsCode());
        params.setCaptcha(input.getCaptcha());
        apiClient = new ApiClient();
        ApiResult loginResult = apiClient.send("ucid.user.smsCodeLogin",
                params, "core_4.3.4");
        apiClient = null;

        Logger.debug(LOG_TAG, "mobileLogin", "执行mobile登录，手机号："
                + input.getAccount() + ",登录结果：" + loginResult.getCode() + ",登录响应码："
                + loginResult.getCode());

        if (loginResult.isSuccess()) {
            Logger.stat("lw.mobi.login.succ", "", "");
            if (StringUtils.isNotEmpty(input.getCaptcha())) {
                Logger.stat("captcha_smscode_login_success", "", "");
            }
            backgroundLoginPending = false;
            if (LogConfig.isManualLogin()) {
                LogConfig.setForceManualLogin(false);
            }
            JSONObject data = loginResult.getData();
            try {
                //保存登录返回的数据
                applyLoginResult(input, data);
                //表示手机登录
                String ticket = data.optString("ticket");
                saveAccountHistory(input.getAccount(), ticket, 3);
                applyLoginState(loginResult, input.getAccount(), resumed);
            } catch (JSONException e) {
                Logger.report(LOG_TAG, "mobileLogin", "json", data.toString(), null, 62, "core_4.3.4");
            }
        } else if (loginResult.getCode() == 99) {
            loginResult = ApiResult.create(-5, "网络没有响应，请稍后再试");
        }

        return loginResult;
    }

    /**
     * 开启测试alpha版登录相关
     */
    public static void enableAlphaTest() {
        // The flags are set on the main thread before the alpha page opens. syncLoginState lets
        // later login results update displayLogin and hasServiceTicket.
        StatReporter.reportStep("st_login_alphatest");
        GameConfig.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                GameConfig.hasServiceTicket = true;
                GameConfig.syncLoginState = true;
                PageNavigator.open("alpha_code");
            }
        });
    }

    /* 阿里云ticket失效时，
     * 清空本地aliyun账号表
     * */
    private static void deleteDirtyAliyunHistory(ApiResult result) {
        Logger.debug(LOG_TAG, "deletDirtyAliyunLoginHistory", "");
        // On 103 or 158, every stored account of type 702 is deleted, not only the one just used.
        if (result != null) {
            int resultCode = result.getCode();
            if (resultCode == 103 || resultCode == 158) {
                AliyunHistoryDao historyDao = AccountFlowManager.getAliyunHistoryDao();
                ContentValues values = new ContentValues();
                values.put("account_type", "702");
                historyDao.delete(historyDao.query(values));
            }
        }
    }

    /**
     * 判断是否需要刷新sid
     */
    private static boolean needRefreshLogin(int timeoutSeconds) {// 单位为秒
        long sub = System.currentTimeMillis() - lastRefreshTime;
        // A negative gap means the wall clock moved backwards since the last refresh. Refreshing
        // at once avoids waiting out a gap that can no longer be measured.
        if (sub < 0) {
            Logger.debug(LOG_TAG, "needRefreshLogin", "时间差小于0，可能由于更改了系统时间，需要执行刷新sid操作");
            return true;
        }
        // Refresh starts 15 minutes before the server timeout. With timeoutSeconds 3600 the
        // threshold is 3600000 - 900000 = 2700000 ms, so the first one-minute tick after 45
        // minutes refreshes. A timeout of 900 seconds or less makes every tick refresh. The
        // product is int arithmetic, so timeoutSeconds must stay below 2147483 to avoid wrapping.
        if (sub > timeoutSeconds * 1000 - 15 * 60 * 1000) {
            //判断活动网络是否存在
            if (NetworkUtils.isNetworkAvailable(GameConfig.context)) {
                Logger.debug(LOG_TAG, "needRefreshLogin", "达到预定时间，执行刷新sid操作");
                return true;
            } else {
                Logger
                        .debug(LOG_TAG, "needRefreshLogin", "网络不存在，达到刷新时间没有进行sid刷新操作");
                Logger
                        .warn(LOG_TAG, "needRefreshLogin", "网络不存在，达到刷新时间没有进行sid刷新操作");
                return false;
            }
        }

        return false;
    }

    /**
     * ticket登录
     */
    private synchronized static ApiResult ticketLogin(LoginParams input, boolean resumed) {
        // This uses the same statistics key as mobileLogin. The history entry stores the ticket
        // that was sent, under the caller's login type.
        Logger.stat("lw.mobi.login", "", "");
        TicketLoginParams params = new TicketLoginParams();
        params.setAccount(input.getAccount());
        params.setTicket(input.getTicket());
        params.setCaptcha(input.getCaptcha());
        apiClient = new ApiClient();
        ApiResult result = apiClient.send("ucid.user.ticketLogin", params, "core_4.3.4");
        apiClient = null;

        Logger.debug(LOG_TAG, "ticketLogin", "执行ticket登录，账号：" + input.getAccount() + ",登录结果："
                + result.getCode() + ",登录响应码：" + result.getCode());
        //如果ticket登录成功
        if (result.isSuccess()) {
            Logger.stat("lw.mobi.login.succ", "", "");
            if (StringUtils.isNotEmpty(input.getCaptcha())) {
                Logger.stat("captcha_ticket_login_success", "", "");
            }
            backgroundLoginPending = false;
            if (LogConfig.isManualLogin()) {
                LogConfig.setForceManualLogin(false);
            }
            //保存登录的数据记录
            JSONObject resultData = result.getData();
            try {
                applyLoginResult(input, resultData);
                //保存对应的历史记录
                saveAccountHistory(input.getAccount(), input.getTicket(), input.getLoginType());
                applyLoginState(result, input.getAccount(), resumed);
            } catch (JSONException e) {
                Logger.report(LOG_TAG, "ticketLogin", "json", resultData.toString(), null, 62, "core_4.3.4");
            }
        } else {
            AutoPromptManager.dismiss();
            if (result.getCode() == 99) {
                result = ApiResult.create(-5, "网络没有响应，请稍后再试");
            }
        }

        return result;
    }

    public static void notifyServerClose() {
        // This runs on the main thread: login is marked unavailable and logged out before the
        // closed page opens.
        StatReporter.reportStep("st_login_serverclose");
        GameConfig.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                GameConfig.displayLogin = false;
                GameConfig.syncLoginState = true;
                //非登录 设置为false
                GameConfig.loggedIn = false;
                PageNavigator.open("game_not_open");
            }
        });
    }

    public static void setAlphaAccount(String account) {
        // Only the first non-empty account is kept, and later calls do nothing. Nothing happens at
        // all unless alpha mode is on.
        if (GameConfig.alphaEnabled) {
            if (StringUtils.isEmpty(GameConfig.alphaAccount) && StringUtils.isNotEmpty(account)) {
                GameConfig.alphaAccount = account;
            }
        }
    }

    private static AccountRecord queryUcidRecord(String account) {
        return AccountFlowManager.getUcidHistoryDao().findRecord(account);
    }

    /**
     * 支付宝登录
     */
    private synchronized static ApiResult alipayLogin(LoginParams input, boolean resumed) {
        // On success the input object itself is completed: the account falls back to the ucid, and
        // thirdPartyUid to the response value, before applyLoginResult keeps it as
        // lastLoginParams. A JSON error after the account data was saved still returns the
        // successful result.
        Logger.debug(LOG_TAG, "alipayLogin", "支付宝账号登录");
        ThirdPartyLoginParams params = new ThirdPartyLoginParams();
        params.setToken(input.getToken());
        params.setTicket(input.getTicket());
        params.setThirdPartyUid(input.getThirdPartyUid());
        params.setOpType(input.getOpType());
        apiClient = new ApiClient();
        ApiResult result = apiClient.send("ali.alipayLogin", params,
                "core_4.3.4");
        apiClient = null;

        Logger.debug(LOG_TAG, "alipayLogin", "执行支付宝账号登录"
                        + ",登录结果：" + result.getCode()
                        + ",登录响应码：" + result.getCode()
        );

        if (result.isSuccess()) {
            JSONObject data = result.getData();
            backgroundLoginPending = false;
            if (LogConfig.isManualLogin()) {
                LogConfig.setForceManualLogin(false);
            }
            try {
                String thirdPartyUid = data.optString("thirdPartyUid");
                String ticket = data.optString("ticket", "");
                String displayname = data.optString("nickName", "");
                LogConfig.setLastLoginType(302);
                LogConfig.saveAliAccount(input.getToken(), ticket, thirdPartyUid, displayname);
                if (StringUtils.isEmpty(input.getAccount())) {
                    input.setAccount(String.valueOf(data.optInt("ucid")));
                }
                if (StringUtils.isEmpty(input.getThirdPartyUid())) {
                    input.setThirdPartyUid(thirdPartyUid);
                }
                //设置登录成功后的相关数据
                applyLoginResult(input, data);
            } catch (JSONException e) {
                Logger.report(LOG_TAG, "alipayLogin", "json", data.toString(), null, 62, "core_4.3.4");
            }
        } else {
            AutoPromptManager.dismiss();
            switch (result.getCode()) {
                case 99:
                    result = ApiResult.create(-5,
                            "网络没有响应，请稍后再试");
                    break;
                default:
            }
        }

        return result;
    }

    /**
     * taobao sso 登录
     **/
    private static ApiResult taobaoLogin(LoginParams input, boolean resumed) {
        // This follows the same flow as alipayLogin with type 303. It is not synchronized, so it
        // does not wait for the class lock the other logins share.
        ThirdPartyLoginParams params = new ThirdPartyLoginParams();
        params.setToken(input.getToken());
        params.setTicket(input.getTicket());
        params.setThirdPartyUid(input.getThirdPartyUid());
        params.setOpType(input.getOpType());
        apiClient = new ApiClient();
        ApiResult result = apiClient.send("ali.taobaoLogin", params, "core_4.3.4");
        apiClient = null;
        Logger.debug(LOG_TAG, "taobaoLogin", "执行淘宝登陆" + ",登录" + (result.isSuccess() ? "成功" : "失败") + ",登录响应码:" + result.getCode());
        if (result.isSuccess()) {
            backgroundLoginPending = false;
            if (LogConfig.isManualLogin()) {
                LogConfig.setForceManualLogin(false);
            }
            JSONObject data = result.getData();
            try {
                String thirdPartyUid = data.optString("thirdPartyUid", "");
                String ticket = data.optString("ticket", "");
                String displayname = data.optString("nickName", "");
                LogConfig.setLastLoginType(303);
                LogConfig.saveAliAccount(input.getToken(), ticket, thirdPartyUid, displayname);
                if (StringUtils.isEmpty(input.getAccount())) {
                    input.setAccount(String.valueOf(data.optInt("ucid")));
                }
                if (StringUtils.isEmpty(input.getThirdPartyUid())) {
                    input.setThirdPartyUid(thirdPartyUid);
                }
                applyLoginResult(input, data);

            } catch (JSONException e) {
                Logger.report(LOG_TAG, "taobaoLogin", "json", data.toString(), null, 62, "core_4.3.4");
            }
        } else {
            AutoPromptManager.dismiss();
            switch (result.getCode()) {
                case 99:
                    result = ApiResult.create(-5,
                            "网络没有响应，请稍后再试");
                    break;
                default:
            }
        }
        return result;
    }

    /**
     * 刷新登录状态
     **/
    private static boolean refreshSession() {
        // This runs on the refresh timer thread. While backgroundLoginPending is set, the sid
        // refresh is skipped and a full replay of the last login is tried instead.
        RefreshLoginParams param = new RefreshLoginParams();
        param.setSid(GameConfig.sid);
        ApiResult result = null;
        if (backgroundLoginPending) {
            result = backgroundLogin();
        } else {
            result = ApiClient.call("ucid.user.refreshLogin", param, "core_4.3.4");
            if (result.isSuccess()) {
                JSONObject data = result.getData();
                try {
                    // The new sid replaces the timer that is running this call and restarts the
                    // timeout window.
                    startSessionRefresh(data.getString("sid"), data.getInt("timeout"));
                } catch (JSONException e) {
                    Logger.report(LOG_TAG, "refreshLogin", "json", data.toString(), null, 62, "core_4.3.4");
                }
            } else if (result.isSidInvalid()) {
                Logger.debug(LOG_TAG, "refreshLogin", "sid刷新失败，服务器返回sid失效。");
                result = backgroundLogin();
            } else {
                // Only the first failure of this kind is logged; the flag is never reset.
                if (!refreshFailureLogged) {
                    Logger.debug(LOG_TAG, "refreshLogin", "sid刷新失败，不是SDK Server协议响应");
                    refreshFailureLogged = true;
                }
            }
        }
        // A null result, meaning no replay was possible, counts as a failed refresh.
        return result != null ? result.isSuccess() : false;
    }

    private static boolean refreshFailureLogged = false;

    /**
     * The account info is saved in the aliyun history store under type "701", where
     * backgroundLogin finds it by type for replays.
     */
    private static ApiResult login4399(LoginParams input, boolean resumed) {
        ThirdPartyLoginParams params = new ThirdPartyLoginParams();
        params.setToken(input.getToken());
        params.setTicket(input.getTicket());
        params.setThirdPartyUid(input.getThirdPartyUid());
        params.setOpType(input.getOpType());
        apiClient = new ApiClient();
        ApiResult result = apiClient.send("uc4399.uc4399Login", params, "core_4.3.4");
        apiClient = null;
        Logger.debug(LOG_TAG, "i4399Login", "执行4399登陆" + ",登录" + (result.isSuccess() ? "成功" : "失败")
                + ",登录响应码:" + result.getCode());
        if (result.isSuccess()) {
            //登录成功
            backgroundLoginPending = false;
            LogConfig.setForceManualLogin(false);
            JSONObject data = result.getData();
            try {
                LogConfig.setLastLoginType(701);
                LogConfig.setThirdPartyUid(input.getThirdPartyUid());
                LogConfig.setLastThirdPartyAccount(input.getAccount());
                AccountInfo info = new AccountInfo(data, "701");
                info.account = input.getAccount();
                AccountFlowManager.getAliyunHistoryDao().saveAccount(info);
                applyLoginResult(input, data);

            } catch (JSONException e) {
                Logger.report(LOG_TAG, "taobaoLogin", "json", data.toString(), null, 62, "core_4.3.4");
            }
        } else {
            AutoPromptManager.dismiss();
            switch (result.getCode()) {
                case 99:
                    result = ApiResult.create(-5,
                            "网络没有响应，请稍后再试");
                    break;
                default:
            }
        }
        return result;
    }

    private static void clearLoginSession() {
        cancelRefreshTimer();
        SessionManager.onLogout();
    }

    /**
     * 后台登录验证
     */
    private static ApiResult backgroundLogin() {
        Logger.debug(LOG_TAG, "backgroundLogin", "执行后台登录");
        //返回的结果
        ApiResult result = null;
        int loginType = -1;
        if (GameConfig.lastLoginParams != null) {
            loginType = GameConfig.lastLoginParams.getLoginType();
        }
        // Replay is allowed only for types 0, 3, 301, 302, 303 and above 500. A loginType above
        // 500 already implies lastLoginParams is set, because loginType stays -1 otherwise.
        if ((GameConfig.lastLoginParams != null && (loginType == 0
                || loginType == 3
                || loginType == 301
                || loginType == 302
                || loginType == 303))
                ||
                loginType > 500) {
            //进行后台UCID登录
            if (loginType == 0) {
                Logger.debug(LOG_TAG, "backgroundLogin", "UC账号后台登录");

                // Every branch reads the stored credential for the account. When it is empty, the
                // branch clears the session and returns 101 or 140 before the classification
                // below, so backgroundLoginPending keeps its value.
                String pass = getSavedPassword(GameConfig.lastLoginParams.getAccount(), 0);
                if (TextUtils.isEmpty(pass)) {
                    clearLoginSession();
                    MenuMsgDisplayCtrl.markBusinessRead("");
                    return ApiResult.create(101, "密码为空！");
                }
                GameConfig.lastLoginParams.setPassword(pass);
                // These setters change GameConfig.lastLoginParams itself, so later replays and
                // changePassword see these values. encryptType 1 sends the stored password without
                // RSA, and opType 2 is the value every replay uses.
                GameConfig.lastLoginParams.setOpType(2);
                GameConfig.lastLoginParams.setEncryptType(1);
                result = ucLogin(1, GameConfig.lastLoginParams, false);
            } else if (loginType == 3) {
                Logger.debug(LOG_TAG, "backgroundLogin", "手机号后台登录");
                String ticket = getSavedPassword(GameConfig.lastLoginParams.getAccount(), 3);
                if (TextUtils.isEmpty(ticket)) {
                    clearLoginSession();
                    return ApiResult.create(140, "ticket 为空！");
                }
                GameConfig.lastLoginParams.setTicket(ticket);
                //恢复自动登录
                GameConfig.lastLoginParams.setOpType(2);
                GameConfig.lastLoginParams.setEncryptType(0);
                result = ticketLogin(GameConfig.lastLoginParams, false);

            } else if (loginType == 301) {
                Logger.debug(LOG_TAG, "backgroundLogin", "QQ账号后台登录");
                String ticket = getSavedPassword(GameConfig.lastLoginParams.getAccount(), 301);
                if (TextUtils.isEmpty(ticket)) {
                    clearLoginSession();
                    return ApiResult.create(140, "ticket 为空！");
                }
                GameConfig.lastLoginParams.setTicket(ticket);
                GameConfig.lastLoginParams.setOpType(2);
                GameConfig.lastLoginParams.setEncryptType(0);
                result = qqLogin(GameConfig.lastLoginParams, false);
            } else if (loginType == 302) {
                Logger.debug(LOG_TAG, "backgroundLogin", "支付宝账号后台登录");
                String ticket = getSavedPassword(GameConfig.lastLoginParams.getAccount(), 302);
                if (TextUtils.isEmpty(ticket)) {
                    cancelRefreshTimer();
                    SessionManager.onLogout();
                    return ApiResult.create(140, "ticket 为空！");
                }
                GameConfig.lastLoginParams.setTicket(ticket);
                GameConfig.lastLoginParams.setOpType(2);
                result = alipayLogin(GameConfig.lastLoginParams, false);
            } else if (loginType == 303) {
                Logger.debug(LOG_TAG, "backgroundLogin", "淘宝后台登陆");
                String ticket = getSavedPassword(GameConfig.lastLoginParams.getAccount(), 303);
                if (StringUtils.isEmpty(ticket)) {
                    cancelRefreshTimer();
                    SessionManager.onLogout();
                    return ApiResult.create(140, "ticket为空！");
                }
                GameConfig.lastLoginParams.setTicket(ticket);
                GameConfig.lastLoginParams.setOpType(2);
                result = taobaoLogin(GameConfig.lastLoginParams, false);
            } else if (loginType > 500 && loginType < 700) {
                Logger.debug(LOG_TAG, "backgroundLogin", "第三方账号后台登录");
                String pass = getSavedPassword(GameConfig.lastLoginParams.getAccount(), loginType);
                if (TextUtils.isEmpty(pass)) {
                    clearLoginSession();
                    return ApiResult.create(101, "密码为空！");
                }
                GameConfig.lastLoginParams.setPassword(pass);
                //恢复自动登录
                GameConfig.lastLoginParams.setOpType(2);
                GameConfig.lastLoginParams.setEncryptType(1);
                result = thirdPartyLogin(GameConfig.lastLoginParams, false, 1);

            } else if (loginType > 700) {
                Logger.debug(LOG_TAG, "backgroundLogin", "第三方账号ticket后台登录");
                AccountInfo info = AccountFlowManager.getAliyunHistoryDao().findByType(loginType);
                if (info != null && info.token != null) {
                    GameConfig.lastLoginParams.setToken(info.token);
                    GameConfig.lastLoginParams.setAccount(info.account);
                    GameConfig.lastLoginParams.setThirdPartyUid(info.uid);
                    GameConfig.lastLoginParams.setOpType(2);
                    GameConfig.lastLoginParams.setTicket(info.ticket);
                    result = thirdPartyLogin(GameConfig.lastLoginParams, false, 1);
                }

            }
            //结果为空或者errorcode为1时不再需要后台登录
            if (result == null || result.getCode() == 1) {
                backgroundLoginPending = false;
            } else {
                switch (result.getCode()) {
                    case 101:
                    case 139:
                    case 140:
                        cancelRefreshTimer();
                        SessionManager.onLogout();

                        break;
                    default:

                        backgroundLoginPending = true;
                }
            }
        } else {
            // With nothing to replay this returns null, which refreshSession reports as a failed
            // refresh.
            Logger.debug(LOG_TAG, "backgroundLogin", "不满足后台登录条件，忽略后台登录。");
        }
        return result;
    }

    /**
     * 阿里云本地登录
     */
    private static ApiResult aliyunLogin(LoginParams input, boolean resumed) {
        // The account info is saved with the input token before applyLoginResult runs, so a later
        // JSON error still leaves it available for replay.
        ThirdPartyLoginParams params = new ThirdPartyLoginParams();
        params.setToken(input.getToken());
        params.setTicket(input.getTicket());
        params.setThirdPartyUid(input.getThirdPartyUid());
        params.setOpType(input.getOpType());
        apiClient = new ApiClient();
        ApiResult result = apiClient.send("ali.yunosLogin", params, "core_4.3.4");
        apiClient = null;
        Logger.debug(LOG_TAG, "aliyunLogin", "执行阿里云登陆" + ",登录" + (result.isSuccess() ? "成功" : "失败")
                + ",登录响应码:" + result.getCode());
        if (result.isSuccess()) {
            //登录成功
            backgroundLoginPending = false;
            LogConfig.setForceManualLogin(false);
            LogConfig.setLastLoginType(702);
            LogConfig.setLastThirdPartyAccount(input.getAccount());
            JSONObject data = result.getData();
            AccountInfo info = new AccountInfo(data, "702");
            info.account = input.getAccount();
            info.token = input.getToken();
            AccountFlowManager.getAliyunHistoryDao().saveAccount(info);
            try {
                applyLoginResult(input, data);
            } catch (JSONException e) {
                Logger.report(LOG_TAG, "taobaoLogin", "json", data.toString(), null, 62, "core_4.3.4");
            }
        } else {
            AutoPromptManager.dismiss();
            switch (result.getCode()) {
                case 99:
                    result = ApiResult.create(-5,
                            "网络没有响应，请稍后再试");
                    break;
                /* 阿里云服务器返回ticket 过期错误,本地历史记录不可用,需要删除*/
                case 103:
                case 158:
                    deleteDirtyAliyunHistory(result);
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * QQ账户登录
     **/
    private synchronized static ApiResult qqLogin(LoginParams input, boolean resumed) {
        // The account falls back to loginName from the response, then to the ucid. qqAutoLogin is
        // cleared on every exit path. The stored auto-login is also cleared after success and on
        // codes 10, 139 or 140.
        ThirdPartyLoginParams params = new ThirdPartyLoginParams();
        params.setToken(input.getToken());
        params.setTicket(input.getTicket());
        apiClient = new ApiClient();
        ApiResult result = apiClient.send("ucid.user.qqLogin", params,
                "core_4.3.4");
        apiClient = null;

        Logger.debug(LOG_TAG, "qqLogin", "执行qq号登录"
                        + ",登录结果：" + result.getCode()
                        + ",登录响应码：" + result.getCode()
        );

        if (result.isSuccess()) {
            backgroundLoginPending = false;
            if (LogConfig.isManualLogin()) {
                LogConfig.setForceManualLogin(false);
            }
            JSONObject data = result.getData();
            try {
                LogConfig.setLastLoginType(301);
                LogConfig.setQqToken(input.getToken());
                if (StringUtils.isEmpty(input.getAccount()) && data.has("loginName")) {
                    if (StringUtils.isNotEmpty(data.optString("loginName"))) {
                        input.setAccount(data.optString("loginName"));
                    }
                }

                if (StringUtils.isEmpty(input.getAccount())) {
                    input.setAccount(String.valueOf(data.optInt("ucid")));
                }
                applyLoginResult(input, data);
                //保存qq登录的数据到history
                updateHistoryRecordForQqLogin(result, input);
                //保存到ucid_history
                updateQqLoginToUcidHistory(result, input);
                new SdkEventTracker().start();

            } catch (JSONException e) {
                Logger.report(LOG_TAG, "qqLogin", "json", data.toString(), null, 62, "core_4.3.4");
            }
            if (GameConfig.qqAutoLogin) {
                LogConfig.clearQqAutoLogin();
            }
        } else {
            AutoPromptManager.dismiss();
            if ((result.getCode() == 10 ||
                    result.getCode() == 139 ||
                    result.getCode() == 140) && GameConfig.qqAutoLogin) {
                LogConfig.clearQqAutoLogin();
            }
            if (result.getCode() == 99) {
                GameConfig.qqAutoLogin = false;
                result = ApiResult.create(-5,
                        "网络没有响应，请稍后再试");
                return result;
            }
        }
        GameConfig.qqAutoLogin = false;
        return result;
    }
}
