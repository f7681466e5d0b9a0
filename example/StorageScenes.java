import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.uc.gamesdk.core.account.LoginController;
import cn.uc.gamesdk.core.account.limit.AccountLimit;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.config.RemoteConfig;
import cn.uc.gamesdk.lib.data.model.AccountRecord;
import cn.uc.gamesdk.lib.db.AccountDb;
import cn.uc.gamesdk.lib.db.AccountFlowManager;
import cn.uc.gamesdk.lib.login.LoginParams;
import cn.uc.gamesdk.lib.net.ApiResult;
import cn.uc.gamesdk.realname.RealNameFlow;
import stubserver.AccountServices;
import stubserver.HistoryServices;
import stubserver.RealNameServices;
import stubserver.SdkServer;

/** The example game's part in the Storage jobs: local login history (issue 4) and real-name verification (issue 10). */
final class StorageScenes {

    private static Integer realNameResult;

    private StorageScenes() {
    }

    static void run(ExampleGame game, SdkServer server) throws Exception {
        int ucid = historyScenes(game, server);
        realNameScenes(game, server, ucid);
    }

    /** Issue 4: accounts kept on the device, the account limit and the server's history. */
    private static int historyScenes(ExampleGame game, SdkServer server) throws Exception {
        int ucid = AccountServices.addAccount(server, "store_amy", "amy12345");
        AccountServices.addAccount(server, "store_ben", "ben12345");
        print("login store_ben: " + login("store_ben", "ben12345").getCode());
        print("login store_amy: " + login("store_amy", "amy12345").getCode());
        print("accounts on the device: " + accounts());

        // the next run: the store is closed and opened again from its files
        AccountDb.closeAll();
        print("next run, accounts on the device: " + accounts());

        server.setConfig("maxUcAccountNum", "2");
        RemoteConfig.getInstance().reload();
        print("limit 2, account limit reached: " + AccountLimit.isMaxAccountReached());
        server.setConfig("maxUcAccountNum", "1");
        RemoteConfig.getInstance().reload();
        print("limit 1, account limit reached: " + AccountLimit.isMaxAccountReached());
        server.setConfig("maxUcAccountNum", null);
        RemoteConfig.getInstance().reload();

        HistoryServices.recordLogin(server, ucid, "store_amy_phone", "kept-by-server");
        print("history sync: " + LoginController.syncUcidHistoryRemote(game));
        print("accounts on the device: " + accounts());
        return ucid;
    }

    /** Issue 10: the real-name dialog after login, with the switch on. */
    private static void realNameScenes(ExampleGame game, SdkServer server, int ucid) throws Exception {
        server.setConfig("realNameSwitch", "1");
        RemoteConfig.getInstance().reload();

        RealNameServices.setStrategy(server, 1);
        Dialog dialog = startRealName(game);
        print("normal strategy, dialog: " + texts(dialog.getWindow().getDecorView()));
        print("ignore shown: " + dialog.findViewById(10001).isShown());
        dialog.findViewById(10001).performClick();
        print("ignore -> result " + waitResult());

        RealNameServices.setStrategy(server, 2);
        RealNameServices.setBonus(server, true);
        RealNameServices.setCaptchaRequired(server, true);
        dialog = startRealName(game);
        print("forced strategy with bonus, dialog: " + texts(dialog.getWindow().getDecorView()));
        print("ignore shown: " + dialog.findViewById(10001).isShown());
        submit(dialog, "", "11010519491231002X", "13800138000");
        submit(dialog, "张三", "110105194912310021", "13800138000");
        submit(dialog, "张三", "11010519491231002X", "1380013800");
        submit(dialog, "张三", "11010519491231002X", "13800138000");
        final View captcha = dialog.findViewById(10003);
        waitFor(() -> captcha.isShown());
        print("captcha row shown, image: " + (captcha.getBackground() != null) + ", toast: "
                + ShadowToast.getTextOfLatestToast());
        Drawable image = captcha.getBackground();
        captcha.performClick();
        waitFor(() -> captcha.getBackground() != image);
        print("captcha refreshed: " + (captcha.getBackground() != null));
        field(dialog, "验证码").setText(RealNameServices.lastCaptchaCode(server));
        dialog.findViewById(10002).performClick();
        int result = waitResult();
        ShadowLooper.idleMainLooper();
        print("submit with captcha -> result " + result + ", toast: " + ShadowToast.getTextOfLatestToast()
                + ", verified on the server: " + RealNameServices.isVerified(server, ucid));

        RealNameFlow.start(resultCallback());
        print("verified player -> result " + waitResult() + " (no dialog)");
        server.setConfig("realNameSwitch", "0");
        RemoteConfig.getInstance().reload();
        RealNameFlow.start(resultCallback());
        print("switch off -> result " + realNameResult + " at once");
        RealNameServices.setCaptchaRequired(server, false);
        // the dialog's container stays open once the flow ends; close it for the scenes that follow
        SdkViewCtrl.getInstance().finish(false);
        ShadowLooper.idleMainLooper();
    }

    private static ApiResult login(String account, String password) {
        LoginParams p = new LoginParams();
        p.setLoginType(0);
        p.setAccount(account);
        p.setPassword(password);
        p.setRememberPassword(true);
        return LoginController.login(p);
    }

    private static List<String> accounts() {
        List<String> list = new ArrayList<String>();
        for (AccountRecord r : AccountFlowManager.getUcidHistoryDao().getRecords()) {
            list.add(r.getUid() + (LoginController.getSavedPassword(r.getUid(), 0).length() > 0 ? "(saved password)" : ""));
        }
        return list;
    }

    private static Callback<Integer> resultCallback() {
        realNameResult = null;
        return new Callback<Integer>() {
            @Override
            public void callback(Integer code, Integer data) {
                realNameResult = code;
            }
        };
    }

    private static Dialog startRealName(ExampleGame game) throws Exception {
        final Dialog last = ShadowDialog.getLatestDialog();
        RealNameFlow.start(resultCallback());
        waitFor(() -> {
            game.startRequestedContainer();
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != last && d.isShowing();
        });
        return ShadowDialog.getLatestDialog();
    }

    private static void submit(Dialog dialog, String name, String id, String mobile) {
        field(dialog, "姓名").setText(name);
        field(dialog, "身份证号").setText(id);
        field(dialog, "手机号").setText(mobile);
        dialog.findViewById(10002).performClick();
        for (String hint : new String[]{"姓名", "身份证号", "手机号"}) {
            if (field(dialog, hint).getError() != null) {
                print("submit " + name + "/" + id + "/" + mobile + " refused: " + field(dialog, hint).getError());
                field(dialog, hint).setError(null);
                return;
            }
        }
        print("submit " + name + "/" + id + "/" + mobile + " sent");
    }

    private static int waitResult() throws Exception {
        waitFor(() -> realNameResult != null);
        return realNameResult;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static EditText field(Dialog dialog, String hint) {
        return (EditText) find(dialog.getWindow().getDecorView(), hint);
    }

    private static TextView find(View v, String hint) {
        if (v instanceof EditText && hint.contentEquals(((EditText) v).getHint())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), hint);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static String texts(View v) {
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            return v.isShown() && t.length() > 0 ? "[" + t + "]" : "";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private static void print(String line) {
        ExampleGame.print(line);
    }
}
