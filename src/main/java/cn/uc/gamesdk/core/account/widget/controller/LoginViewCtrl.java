/*
 * Drives the manual login screens. register() maps each supported view type to a factory building
 * this controller, and type 7 to UpdatePasswordCtrl. createWidget picks a BaseLoginView subclass
 * for the type, pre-fills the account and wraps the view in a LoginViewWidget. Views report user
 * actions through the shared EventDispatcher, whose LoginState holds the entered account and
 * password, and handleEvent routes each event id to the login, SMS code, account history, quick
 * register, one-key or third-party flow. Handler messages 1 and 2 show and hide the loading notice
 * around network work.
 */
package cn.uc.gamesdk.core.account.widget.controller;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;

import org.json.JSONObject;

import cn.uc.gamesdk.core.account.LoginController;
import cn.uc.gamesdk.core.account.RegisterCtrl;
import cn.uc.gamesdk.core.account.widget.BaseWidgetCtrl;
import cn.uc.gamesdk.core.dispatch.ExitDispatcher;
import cn.uc.gamesdk.core.platform.PageNavigator;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.core.widget.config.BaseConfig;
import cn.uc.gamesdk.core.widget.view.BaseWidget;
import cn.uc.gamesdk.lib.account.RegisterParams;
import cn.uc.gamesdk.lib.collection.DataBundle;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.data.model.AccountHistory;
import cn.uc.gamesdk.lib.data.model.AccountRecord;
import cn.uc.gamesdk.lib.db.AccountFlowManager;
import cn.uc.gamesdk.lib.event.EventDispatcher;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.login.LoginParams;
import cn.uc.gamesdk.lib.net.ApiResult;
import cn.uc.gamesdk.lib.util.ToastUtil;
import cn.uc.gamesdk.lib.util.display.DimensionUtil;
import cn.uc.gamesdk.lib.util.text.StringUtils;
import cn.uc.gamesdk.ui.login.BaseLoginView;
import cn.uc.gamesdk.ui.login.FallbackLoginView;
import cn.uc.gamesdk.ui.login.OneKeyLoginView;
import cn.uc.gamesdk.ui.login.PhoneLoginQuickRegView;
import cn.uc.gamesdk.ui.login.PhoneLoginSecondaryView;
import cn.uc.gamesdk.ui.login.PhoneLoginView;
import cn.uc.gamesdk.ui.login.PhoneLoginWithButtonsView;
import cn.uc.gamesdk.ui.login.thirdparty.ThirdPartyLoginButton;
import cn.uc.gamesdk.ui.state.LoginState;

/**
 * 手动登录界面的控制器：按登录界面类型创建 ui/login 下的界面并处理它们发来的事件。
 * 60/61/63/64 账号登录，100/105/106/108 手机号验证码登录的几种样式，107 一键登录，
 * 200/201 注册登录（与 100/105 同为带快速注册的界面）。
 */
public class LoginViewCtrl extends BaseLoginController implements EventDispatcher.EventHandler {
    private static final String TAG = "LoginViewCtrl";
    /**
     * Every type here is registered to this controller; types not matched in createWidget's switch
     * (60, 61, 63, 64) get FallbackLoginView.
     */
    private static final int[] VIEW_TYPES = { 60, 61, 63, 64, 100, 105, 106, 107, 108, 200, 201 };
    private static final int ONE_KEY_TYPE = 107;
    /**
     * Default target when leaving one-key login if no other screen type was recorded.
     */
    private static final int PHONE_TYPE = 106;

    /**
     * Passed to every view this controller creates; the account set in its LoginState, e.g. by
     * oneKeyLogin, is read back when the next view is built.
     */
    private final EventDispatcher dispatcher = new EventDispatcher(this);
    private BaseLoginView loginView;
    /**
     * Type of the most recently created view; copied to returnType when switching to one-key
     * login.
     */
    private int currentType;
    /** 转到一键登录前的界面类型，从一键登录返回时用 */
    private int returnType = PHONE_TYPE;

    public LoginViewCtrl(Activity activity) {
        // Back-key cancel: clears the logging-in flag and hands ExitDispatcher a -600 result.
        super(activity, new Callback<Activity>() {
            @Override
            public void callback(Integer code, Activity data) {
                // 返回键关闭了登录界面
                GameConfig.isLogining = false;
                ExitDispatcher.dispatchResult(-600, "登录退出");
            }
        });
    }

    /**
     * 登记本控制器负责的登录界面类型，以及修改密码窗口（类型 7）
     */
    public static void register() {
        BaseWidgetCtrl.ControllerFactory factory = new BaseWidgetCtrl.ControllerFactory() {
            @Override
            public BaseLoginController create(Activity activity) {
                return new LoginViewCtrl(activity);
            }
        };
        // Each type gets the same factory instance, which builds a new controller per call.
        for (int type : VIEW_TYPES) {
            BaseWidgetCtrl.register(type, factory);
        }
        BaseWidgetCtrl.register(7, new BaseWidgetCtrl.ControllerFactory() {
            @Override
            public BaseLoginController create(Activity activity) {
                return new UpdatePasswordCtrl(activity, null);
            }
        });
    }

    @Override
    protected BaseWidget createWidget(int type) {
        // Uses activity as the context, so it must run after showView has obtained one.
        Context context = activity;
        currentType = type;
        switch (type) {
            case 100:
            case 200:
                loginView = new PhoneLoginQuickRegView(context, dispatcher);
                break;
            case 105:
            case 201:
                loginView = new PhoneLoginSecondaryView(context, dispatcher);
                break;
            case 106:
                loginView = new PhoneLoginView(context, dispatcher);
                break;
            case 107:
                loginView = new OneKeyLoginView(context, dispatcher);
                break;
            case 108:
                loginView = new PhoneLoginWithButtonsView(context, dispatcher);
                break;
            default:
                loginView = new FallbackLoginView(context, dispatcher);
                break;
        }
        loginView.setLoginType(type);
        // Prefill order: the LoginState account first; if that is empty and the view is not a
        // PhoneLoginView, the game's default account; nothing is set when both are empty.
        // isPhoneView already sees the new view, so a PhoneLoginView screen never gets the default
        // account.
        String account = dispatcher.getLoginState().account.get();
        if (StringUtils.isEmpty(account) && !isPhoneView()) {
            account = GameConfig.defaultAccount;
        }
        if (StringUtils.isNotEmpty(account)) {
            loginView.accountField.inputEditText.setText(account);
        }
        // showWidget attaches this wrapper rather than the view itself, and the view receives
        // onShow and onHide through it.
        return new LoginViewWidget(context, type, loginView);
    }

    @Override
    protected BaseConfig getConfig() {
        BaseConfig config = new BaseConfig();
        // Width of 340 converted by DimensionUtil; height stays 0, which showWidget turns into
        // WRAP_CONTENT.
        config.width = DimensionUtil.toPx(340);
        return config;
    }

    /**
     * 当前显示的登录界面，没有时为 null
     */
    public BaseLoginView getLoginView() {
        // Returns the view only while its widget is attached, so callers do not act on a detached
        // view.
        return isWidgetShown() ? loginView : null;
    }

    @Override
    public boolean handleEvent(int id, DataBundle data) {
        Logger.debug(TAG, "handleEvent", "id=" + id);
        switch (id) {
            case 25:
                login();
                return true;
            case 93:
                sendSmsCode();
                return true;
            case 96:
                showAccountHistory();
                return true;
            case 97:
                // Event 97 toggles: from one-key login it returns to returnType; from any other
                // screen it records the current type and opens type 107.
                if (loginView instanceof OneKeyLoginView) {
                    showWidget(createWidget(returnType));
                } else {
                    returnType = currentType;
                    showWidget(createWidget(ONE_KEY_TYPE));
                }
                return true;
            case 98:
                // 验证码框被点过，界面已清空验证码
                return true;
            case 12:
                quickRegister();
                return true;
            case 34:
                oneKeyLogin();
                return true;
            case 95:
                PageNavigator.open("license");
                return true;
            case ThirdPartyLoginButton.EVENT_ID:
                openThirdPartyLogin();
                return true;
            // Unknown ids return false, reporting them as not handled.
            default:
                return false;
        }
    }

    private boolean isPhoneView() {
        // Tests the view's class, so subclasses of PhoneLoginView count as phone screens too.
        return loginView instanceof PhoneLoginView;
    }

    /**
     * 账号界面用账号密码登录（类型 0），手机界面用手机号加短信验证码登录（类型 3）
     */
    private void login() {
        LoginState state = dispatcher.getLoginState();
        LoginParams params = new LoginParams();
        // The account is trimmed. On phone screens the password field holds the SMS code and is
        // trimmed too, while an account password is sent untrimmed.
        params.setAccount(state.account.get().trim());
        if (isPhoneView()) {
            params.setLoginType(3);
            params.setSmsCode(state.password.get().trim());
        } else {
            params.setLoginType(0);
            params.setPassword(state.password.get());
            params.setRememberPassword(true);
        }
        // Message 1 shows the loading notice; both outcome callbacks send 2 to hide it.
        handler.sendEmptyMessage(1);
        WidgetRequest.login(params, new LoginResultListener() {
            @Override
            public void onSuccess(ApiResult result, LoginParams loginParams) {
                handler.sendEmptyMessage(2);
                GameConfig.isLogining = false;
                // Queues the result message and a -600 entry, dispatches them together, and only
                // then closes the screens.
                ExitDispatcher.put(0, result.getMessage());
                ExitDispatcher.put(-600, "登录退出");
                ExitDispatcher.dispatch();
                finishLogin();
            }

            @Override
            public void onFailure(ApiResult result, LoginParams loginParams) {
                handler.sendEmptyMessage(2);
                GameConfig.isLogining = false;
                // result may be null on failure, hence the fixed fallback message.
                ToastUtil.show(result != null ? result.getMessage() : "登录失败，请稍后再试");
            }

            @Override
            public void onResult(ApiResult result) {
            }
        });
    }

    /**
     * 登录成功：关闭登录界面和 SDK 界面（结果已交给游戏）
     */
    private void finishLogin() {
        // Posted to the main looper because the result callbacks that call this may run off the
        // main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                closeWindow();
                BaseWidgetCtrl.dismiss();
                SdkViewCtrl.getInstance().finishActivity();
            }
        });
    }

    private void sendSmsCode() {
        // The account field doubles as the mobile number; an empty one stops before any request.
        final String mobile = dispatcher.getLoginState().account.get().trim();
        if (StringUtils.isEmpty(mobile)) {
            ToastUtil.show("请输入手机号");
            return;
        }
        // Runs the request on a new thread and shows either a sent notice or the server message as
        // a toast.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResult result = LoginController.sendSmsCode(mobile, null);
                ToastUtil.show(result.isSuccess() ? "验证码已发送" : result.getMessage());
            }
        }).start();
    }

    /**
     * 列出本机登录过的账号（手机界面为手机号），选中的填入账号框
     */
    private void showAccountHistory() {
        final List<String> accounts = new ArrayList<String>();
        // Phone screens list accounts from the phone account history; other screens list uids from
        // the uid history records.
        if (isPhoneView()) {
            for (AccountHistory h : AccountFlowManager.getAccountHistoryDao().getAll()) {
                accounts.add(h.getAccount());
            }
        } else {
            for (AccountRecord r : AccountFlowManager.getUcidHistoryDao().getRecords()) {
                accounts.add(r.getUid());
            }
        }
        // An empty history shows a toast instead of an empty dialog.
        if (accounts.isEmpty()) {
            ToastUtil.show("没有登录过的账号");
            return;
        }
        new AlertDialog.Builder(activity).setItems(accounts.toArray(new String[0]),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row index, matching the order in accounts.
                        loginView.accountField.inputEditText.setText(accounts.get(which));
                    }
                }).show();
    }

    /**
     * 快速注册：取服务器建议的账号名，配一个随机密码注册（注册成功即登录并通知游戏），再把账号密码告诉玩家
     */
    private void quickRegister() {
        // The loading notice is shown before the thread starts; each outcome path sends 2 to hide
        // it.
        handler.sendEmptyMessage(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResult suggest = RegisterCtrl.suggestRegister();
                // A failed or non-object suggestion leaves account empty and ends with a toast,
                // preferring the server message over the fixed text.
                JSONObject data = suggest.isSuccess() && suggest.getData() instanceof JSONObject
                        ? suggest.getData() : null;
                final String account = data != null ? data.optString("account") : "";
                if (StringUtils.isEmpty(account)) {
                    handler.sendEmptyMessage(2);
                    ToastUtil.show(StringUtils.isEmpty(suggest.getMessage()) ? "注册失败，请稍后再试" : suggest.getMessage());
                    return;
                }
                // The password is the first 8 hex characters of a random UUID with hyphens
                // removed, e.g. a UUID starting 3f2a9c1b-7d gives 3f2a9c1b.
                final String password = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
                WidgetRequest.register(new RegisterParams(account, password, true), new LoginResultListener() {
                    @Override
                    public void onSuccess(ApiResult result, LoginParams loginParams) {
                        handler.sendEmptyMessage(2);
                        // Marks the account as using a generated password, and shows both account
                        // and password since the player never typed them.
                        GameConfig.isRandomPassword = true;
                        ToastUtil.show("注册成功，账号：" + account + "，密码：" + password);
                        finishLogin();
                    }

                    @Override
                    public void onFailure(ApiResult result, LoginParams loginParams) {
                        handler.sendEmptyMessage(2);
                        ToastUtil.show(result != null ? result.getMessage() : "注册失败，请稍后再试");
                    }

                    @Override
                    public void onResult(ApiResult result) {
                    }
                });
            }
        }).start();
    }

    /**
     * 一键登录：本机号码填入后转到手机号验证码登录
     */
    private void oneKeyLogin() {
        // Reading the line number can throw SecurityException without permission; number then
        // stays null and the toast path is taken.
        String number = null;
        try {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            number = tm != null ? tm.getLine1Number() : null;
        } catch (SecurityException e) {
            Logger.warn(TAG, "oneKeyLogin", "没有读取本机号码的权限");
        }
        if (StringUtils.isNotEmpty(number)) {
            // A leading +86 is stripped, e.g. +86 followed by 11 digits keeps only those 11
            // digits; other numbers are stored as read.
            dispatcher.getLoginState().account.set(number.startsWith("+86") ? number.substring(3) : number);
        } else {
            ToastUtil.show("未能取得本机号码，请输入手机号");
        }
        // Opens the recorded screen when returnType is 100 or above, otherwise type 106, whether
        // or not a number was found; e.g. returnType 61 opens 106.
        showWidget(createWidget(returnType >= 100 ? returnType : PHONE_TYPE));
    }

    /**
     * 打开第三方登录界面（类型 300）
     */
    private void openThirdPartyLogin() {
        // A null controller means nothing is registered for 300, and the current screen stays
        // open.
        BaseLoginController thirdParty = BaseWidgetCtrl.getController(300, activity);
        if (thirdParty == null) {
            ToastUtil.show("暂不支持其他方式登录");
            return;
        }
        // This screen is closed before the third-party controller shows its own view.
        closeWindow();
        thirdParty.showView();
    }

    /**
     * 装登录界面的控件；显示和移除时通知界面
     */
    private static class LoginViewWidget extends BaseWidget {
        private final BaseLoginView view;

        LoginViewWidget(Context context, int type, BaseLoginView view) {
            super(context, type);
            this.view = view;
            // initViews runs only after view is assigned, because it adds that view to the layout.
            initViews();
        }

        @Override
        protected void initViews() {
            rootLayout = new FrameLayout(context);
            rootLayout.addView(view);
            addView(rootLayout);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // onShow and onHide follow window attach and detach, so removing the widget through
            // removeView in closeWindow or showWidget triggers onHide.
            view.onShow();
        }

        @Override
        protected void onDetachedFromWindow() {
            view.onHide();
            super.onDetachedFromWindow();
        }
    }
}
