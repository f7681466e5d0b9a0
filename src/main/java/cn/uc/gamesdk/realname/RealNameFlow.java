/*
 * Drives the real-name step from start to a single result code. start() checks the config switch
 * and the static IN_PROGRESS flag, then on a worker fetchStrategy() runs the strategy and bonus
 * requests in parallel and waits on a latch for both. checkStrategy() then either ends the flow at
 * once or has showRealNameDialog build the dialog on the main thread, after which RealNameView
 * reports user actions to mViewListener, which submits, refreshes the captcha or opens a web page.
 * Once a flow object exists, each ending goes through finish(), which dismisses any dialog,
 * reports RESULT_RELOGIN or RESULT_SKIP and clears IN_PROGRESS.
 */
package cn.uc.gamesdk.realname;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.WindowManager;

import org.json.JSONObject;

import cn.uc.gamesdk.common.check.DebugAssert;
import cn.uc.gamesdk.common.data.BundleUtil;
import cn.uc.gamesdk.common.thread.MainThread;
import cn.uc.gamesdk.core.captcha.CaptchaHelper;
import cn.uc.gamesdk.core.captcha.CaptchaInfo;
import cn.uc.gamesdk.core.dialog.ActivityGuard;
import cn.uc.gamesdk.core.platform.PageNavigator;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.core.loading.NoticeStats;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.log.StatFlagLogger;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.ApiResult;
import cn.uc.gamesdk.lib.net.request.BonusQueryRequest;
import cn.uc.gamesdk.lib.net.request.StrategyRequest;
import cn.uc.gamesdk.lib.net.request.RealNameSubmitRequest;
import cn.uc.gamesdk.lib.task.TaskRunner;
import cn.uc.gamesdk.lib.util.ToastUtil;
import cn.uc.gamesdk.lib.util.display.DimensionUtil;
import cn.uc.gamesdk.lib.util.text.StringUtils;

import java.util.concurrent.CountDownLatch;

/**
 * Checks the real-name strategy and, when needed, shows the real-name dialog.
 * */
public class RealNameFlow {
    /**
     * Codes sent to the finish callback: RESULT_RELOGIN only when submission returns
     * ApiResult.SID_INVALID or code 139, RESULT_SKIP for every other ending, including a disabled
     * switch in start().
     */
    public static final int    RESULT_RELOGIN = 100;
    public static final int    RESULT_SKIP    = 101;

    /**
     * Values of the "strategy" field in the strategy response. A missing field reads as
     * STRATEGY_NOT_NEEDED, and any value other than STRATEGY_FORCED or STRATEGY_NOT_NEEDED, such
     * as STRATEGY_NORMAL, yields an optional dialog with the ignore button shown.
     */
    public static final int    STRATEGY_NORMAL    = 1;
    public static final int    STRATEGY_FORCED    = 2;
    public static final int    STRATEGY_NOT_NEEDED= 3;

    public static final String STRATEGY_KEY       ="strategy";

    protected static final String REAL_NAME_NOTICE_URL = "http://download.example/user_center/sso/public/html/real_name_notify.html";

    protected static final String REAL_NAME_RULE_URL = "http://events.example/active/smrzrule";

    private static final String TAG        = RealNameFlow.class.getSimpleName();
    private static final int    FLAG_TRUE  = 1;
    private static final int    FLAG_FALSE = 0;
    /**
     * Shared by all instances: set in start() and cleared only at the end of finish(). While it is
     * set, further start() calls return without ever calling their callback.
     */
    private static boolean      IN_PROGRESS=false;

    private final Callback<Integer> mFinishCallback;

    private RealNameView            mView;
    private Dialog            mDialog;
    /**
     * Null until a captcha is issued, by the refresh action or by submit codes 12 and 13; once
     * non-null, each submission must carry a code and sends the captcha's id with it.
     */
    private CaptchaInfo         mCaptcha;
    /**
     * Set in showRealNameDialog before the dialog is built; submitRealName reads it for its stat
     * id and the bonus toast.
     */
    private Strategy          mStrategy;

    /**
     * Receives RealNameView's actions from its click handler. The ignore, notice and rule cases
     * end the flow as skipped; submit and captcha refresh leave the dialog open and do their
     * network work on a worker.
     */
    private final Callback<Bundle>  mViewListener = new Callback<Bundle>(){
        public void handleResult(Integer action, Bundle data) {
            switch (action) {
                case RealNameView.ACTION_IGNORE:
                    StatFlagLogger.log(112003);
                    finishSkipped();
                    break;
                case RealNameView.ACTION_SUBMIT:
                    if (data == null) {
                        DebugAssert.check(false, "参数异常，应该弹出提示");
                        break;
                    }
                    // Missing keys become empty strings. "captcha" is absent until the view's
                    // captcha row is shown, and the resulting empty code passes submitRealName's
                    // check only while mCaptcha is null.
                    String name = BundleUtil.getString(data, "name", "");
                    String id   = BundleUtil.getString(data, "id", "");
                    String mobile=BundleUtil.getString(data, "mobile", "");
                    String captcha=BundleUtil.getString(data, "captcha", "");
                    submitRealName(name, id, mobile, captcha);
                    break;
                case RealNameView.ACTION_REFRESH_CAPTCHA:
                    // The captcha request runs off the main thread. applyCaptcha then moves the
                    // image update back onto the main thread.
                    TaskRunner.execute(new Runnable() {
                        @Override
                        public void run() {
                            NoticeStats.show(GameConfig.LOADING_STYLE);
                            ApiResult result = CaptchaHelper.requestCaptcha();
                            NoticeStats.dismiss();
                            applyCaptcha(CaptchaHelper.parseCaptcha(result));
                        }
                    });
                    break;
                case RealNameView.ACTION_OPEN_NOTICE:
                    PageNavigator.open("displayWebPage", REAL_NAME_NOTICE_URL);
                    // Opens the page, closes the guarded dialogs and ends the flow as skipped.
                    ActivityGuard.finish();
                    finishSkipped();
                    break;
                case RealNameView.ACTION_OPEN_ACTIVITY_RULE:
                    PageNavigator.open("displayWebPage", REAL_NAME_RULE_URL);
                    ActivityGuard.finish();
                    finishSkipped();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void callback(Integer i, Bundle data) {
            handleResult(i, data);
        }
    };

    /**
     * Runs on the worker started by start(), since fetchStrategy blocks on two network requests. A
     * not-needed strategy ends the flow as skipped with no dialog; any other goes on to the
     * dialog.
     */
    private void checkStrategy() {
        Strategy strategy=fetchStrategy();
        Logger.debug(TAG, "checkIsNeedRealNameFromServer", "strategy:"+strategy);
        if(strategy.isNotNeeded){
            finishSkipped();
        }
        else{
            showRealNameDialog(strategy);
        }
    }

    /**
     * Outcome of the two requests. The defaults stand for any request that fails, so a failed
     * strategy request leaves isNotNeeded true and no dialog is shown. Each field is written by
     * only one of the two tasks, and the latch await makes their writes visible to the thread that
     * reads them.
     */
    class Strategy{
        public boolean isForced=true;//default
        public boolean hasBonus=false;
        public boolean isNotNeeded=true;
        @Override
        public String toString(){
            return "isForece:"+isForced
                    +" hasBonus:"+hasBonus
                    +" isNoNeed:"+isNotNeeded;
        }
    }

    /**
     * Folds the strategy into one stat value: 5 not needed, 1 forced with bonus, 2 forced without,
     * 3 optional with bonus, 4 optional without. isNotNeeded is tested first, so the untouched
     * defaults, forced and not needed, record 5.
     */
    private void reportStrategy(Strategy strategy){
        int flag=1;
        if(strategy.isNotNeeded){//not neeed
            flag=5;
        }
        else if (strategy.isForced) {//force only
            if(strategy.hasBonus){//force With bonus
                flag=1;
            }
            else{
                flag=2;
            }
        }
        else{//normal
            if(strategy.hasBonus){//normal With bonus
                flag=3;
            }
            else{
                flag=4;
            }
        }

        StatFlagLogger.recordValue(110003, flag);
    }

    /**
     * Runs the strategy and bonus requests in parallel and blocks its caller until both finish,
     * with the loading notice shown for the whole wait.
     */
    private Strategy fetchStrategy(){
        final Strategy strategy=new Strategy();
        // One count per task; each task counts down whether or not its request succeeded, so one
        // failed request does not hold up the other's result.
        final CountDownLatch latch=new CountDownLatch(2);

        NoticeStats.show(GameConfig.LOADING_STYLE);
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                StrategyRequest apiReq=new StrategyRequest();
                ApiResult res=ApiClient.send(apiReq, "core_4.3.4");
                StatFlagLogger.recordResult(110001, res);
                if(res!=null && res.isSuccess()){
                    JSONObject json=res.getData();
                    // Example: strategy 2 gives isForced true and isNotNeeded false; strategy 1
                    // gives both false; a success without the key keeps isNotNeeded true and sets
                    // isForced false.
                    int strategyFlag = json.optInt(STRATEGY_KEY, STRATEGY_NOT_NEEDED);
                    strategy.isNotNeeded=(strategyFlag==STRATEGY_NOT_NEEDED);
                    strategy.isForced=(strategyFlag==STRATEGY_FORCED);
                }

                latch.countDown();
            }

        });

        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                BonusQueryRequest apiReq=new BonusQueryRequest();
                ApiResult res=ApiClient.send(apiReq.setType("real_name"), "core_4.3.4");
                StatFlagLogger.recordResult(110002, res);
                if(res!=null && res.isSuccess()){
                    JSONObject json=res.getData();
                    // The bonus counts only when "result" equals FLAG_TRUE; a missing key reads as
                    // FLAG_FALSE.
                    int result=json.optInt("result", FLAG_FALSE);

                    strategy.hasBonus=(result==FLAG_TRUE);
                }

                latch.countDown();
            }
        });

        // If the wait is interrupted the method goes on with whatever the tasks have set by then,
        // possibly the defaults.
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        NoticeStats.dismiss();

        reportStrategy(strategy);

        return strategy;
    }
    /**
     * May be called from a worker thread. The field is set at once, while the view is only touched
     * on the main thread. A null captcha leaves a null image URL, which the view shows as the
     * "tap to refresh" text.
     */
    private void applyCaptcha(CaptchaInfo captcha) {
        mCaptcha = captcha;
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                // mCaptcha is read when the runnable runs, so if a newer captcha arrives first,
                // the view shows the newer one.
                String imgUrl=(mCaptcha == null) ? null : mCaptcha.image;
                mView.showCaptchaImage(imgUrl);
            }
        });
    }

    /**
     * Only acts while no flow is marked as running. With the switch on it marks the flow as
     * running and checks the strategy on a worker; otherwise the callback gets RESULT_SKIP at once.
     */
    public static void start(Callback<Integer> cb) {
        if (!IN_PROGRESS) {
            RealNameConfig rc=RealNameConfig.getInstance();
            Logger.debug(TAG, "startRealNameIfSwitchOn", 
                    "real name isSwitchOn :"+rc.isSwitchOn());
            if (rc.isSwitchOn()) {
                // Set before the worker is started, so a start() call that follows is ignored
                // until finish() clears it.
                IN_PROGRESS = true;
                final RealNameFlow flow = new RealNameFlow(cb);
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        flow.checkStrategy();
                    }
                });
            } else {
                cb.callback(RESULT_SKIP, null);
            }
        }
    }

    private RealNameFlow(final Callback<Integer> cb) {
        mFinishCallback = cb;
    }

    //
    // submit real-name
    //
    private void submitRealName(final String name, final String id, final String mobile, final String captchaCode) {
        Logger.debug(TAG, "submitRealnameInfo", "submit real name info");

        // A captcha code is required only once a captcha has been issued, which is when mCaptcha
        // is non-null.
        boolean isCapchaValid = (mCaptcha == null || !StringUtils.isEmpty(captchaCode));
        // Repeats the view's checks as a last guard: an empty field or a missing code for an
        // issued captcha trips the debug check and sends nothing.
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(id) || StringUtils.isEmpty(mobile) || !isCapchaValid) {
            DebugAssert.check(false, "参数异常，应该弹出提示");
            return;
        }

        NoticeStats.show(GameConfig.LOADING_STYLE);
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                RealNameSubmitRequest apiReq = new RealNameSubmitRequest();
                apiReq.setName(name).setIdNumber(id).setMobile(mobile);
                if (mCaptcha != null) {
                    apiReq.setCaptchaId(mCaptcha.captchaId).setCaptchaCode(captchaCode);
                }
                ApiResult result = ApiClient.send(apiReq, "core_4.3.4");
                StatFlagLogger.recordResult(mStrategy.isForced ?
                        111002
                        : 112002,
                        result);
                NoticeStats.dismiss();

                // Cases that return keep the dialog open for another try. SUCCESS and
                // NETWORK_ERROR break out of the switch and end the flow as skipped, after the
                // bonus toast when the strategy has a bonus.
                if (null != result) {
                    int resultCode = result.getCode();
                    switch (resultCode) {
                        case ApiResult.SUCCESS:
                            break;
                        // Session errors end the flow with RESULT_RELOGIN and show no toast.
                        case ApiResult.SID_INVALID:
                        case 139:
                            finish(true);
                            return;
                            
                        case 12:
                        case 13:
                            // applyCaptcha posts the view update to the main thread. The toast
                            // is shown right away on this worker thread.
                            applyCaptcha(CaptchaHelper.parseCaptcha(result));
                            ToastUtil.show(result.getMessage());
                            return;
                        case ApiResult.NETWORK_ERROR:
                            ToastUtil.show(result.getMessage());
                            break;
                        default:
                            ToastUtil.show(result.getMessage());
                            return;
                    }
                    if (mStrategy.hasBonus) {
                        ToastUtil.show(RealNameConfig.getInstance().getBonusToast());
                    }
                    finishSkipped();
                } else {
                    // With no result the dialog stays open and the flow stays marked as running.
                    DebugAssert.check(false, "提交出错");
                }
            }
        });
    }
    /**
     * Reached from the main thread for view actions and from a worker after submission or a
     * not-needed strategy. The dialog is dismissed only if it exists and is showing, so the
     * no-dialog path works too. IN_PROGRESS is cleared after the callback returns, so a start()
     * made inside the callback is still ignored.
     */
    private void finish(boolean needRelogin) {
        Logger.debug(TAG, "finish", "needRelogin:" + needRelogin);
        DebugAssert.check(mFinishCallback != null, "实名制回调为空");
        
        if(mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        int state = needRelogin ? RESULT_RELOGIN : RESULT_SKIP;
        mFinishCallback.callback(state, null);
        IN_PROGRESS = false;
    }
    
    /**
     * Called on the worker from checkStrategy. It stores the strategy for submission, asks
     * SdkViewCtrl for an activity, and builds and shows the dialog on the main thread once one is
     * supplied.
     */
    private void showRealNameDialog(final Strategy strategy) {
        Logger.debug(TAG, "showRealName", "strategy:"+strategy);
        this.mStrategy=strategy;
        StatFlagLogger.log(strategy.isForced ?
            111001
                    : 112001);
        final Runnable showRunnable=new Runnable(){
            @Override
            public void run() {
                Activity eqBoxActivity=SdkViewCtrl.getInstance().getActivity();
                boolean isFullScreenFloatBox = false;
                String eqBoxName=eqBoxActivity.getClass().getSimpleName();
                // When the host is SdkActivity, SdkViewCtrl is held with acquire() while the
                // dialog is built and shown, and released right after show().
                if ("SdkActivity".equals(eqBoxName)) {
                    isFullScreenFloatBox = true;
                    SdkViewCtrl.getInstance().acquire();
                }

                mView = new RealNameView(eqBoxActivity, mViewListener);
                // A forced strategy hides the ignore button, and setCancelable(false) below blocks
                // Back, so the user leaves a forced dialog only through submission or one of the
                // two links.
                mView.setIgnoreVisible(!strategy.isForced);
                mView.refreshTexts(strategy.hasBonus);
                mDialog = new ActivityGuard(eqBoxActivity);

                //set width
                WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
                params.width  = DimensionUtil.toPx(320);
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                mDialog.getWindow().setAttributes(params);

                mDialog.setContentView(mView);
                mDialog.setCancelable(false);
                mDialog.show();
                
                if (isFullScreenFloatBox) SdkViewCtrl.getInstance().release();
            }
        };

        Callback<Activity> cb= new Callback<Activity>(){
            public void handleActivity(Integer flag, final Activity a) {
                // The supplied activity is not used; showRunnable reads the activity from
                // SdkViewCtrl again when it runs.
                MainThread.post(showRunnable);
            }
            @Override
            public void callback(Integer i, Activity data) {
                handleActivity(i, data);
            }
        };
        SdkViewCtrl.getInstance().runWithActivity(cb);
    }
    private void finishSkipped() {
        finish(false);
    }
}
