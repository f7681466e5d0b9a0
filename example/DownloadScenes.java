import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import cn.uc.gamesdk.core.account.LoginController;
import cn.uc.gamesdk.core.advert.AdvElement;
import cn.uc.gamesdk.core.download.DownloadConst;
import cn.uc.gamesdk.core.download.DownloadListener;
import cn.uc.gamesdk.core.download.DownloadStatReporter;
import cn.uc.gamesdk.core.download.DownloadTask;
import cn.uc.gamesdk.core.download.ErrorCodes;
import cn.uc.gamesdk.core.download.IncreaseDownloadTask;
import cn.uc.gamesdk.core.exdialog.ExitDialogCtrl;
import cn.uc.gamesdk.core.q.action.DownloadAction;
import cn.uc.gamesdk.core.q.action.MsgCtrlBase;
import cn.uc.gamesdk.core.q.action.UrlAction;
import cn.uc.gamesdk.core.q.display.DisplayModeMgr;
import cn.uc.gamesdk.core.q.display.MessageStore;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.config.RemoteConfig;
import cn.uc.gamesdk.lib.login.LoginParams;
import cn.uc.gamesdk.lib.model.notice.NoticeRecord;
import stubserver.AccountServices;
import stubserver.MessageServices;
import stubserver.SdkServer;

/** The example game's part in the Download jobs: downloads (issue 11), the exit dialog (12), pushed messages (14). */
final class DownloadScenes {

    private DownloadScenes() {
    }

    static void run(ExampleGame game, SdkServer server) throws Exception {
        // The device has a mounted SD card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Activity starts that earlier parts left unhandled are not this part's.
        while (Shadows.shadowOf(game).getNextStartedActivity() != null) {
            continue;
        }
        downloads(game, server);
        exitDialog(game, server);
        messages(game, server);
    }

    /** Prints a task's events; finished once onFinish came. */
    static class Printer implements DownloadListener {
        final String name;
        boolean finished;

        Printer(String name) {
            this.name = name;
        }

        public void onStart(long id) { ExampleGame.print(name + ": started, task " + id); }
        public void onProgress(long id, int p) {
            if (p % 50 == 0) {
                ExampleGame.print(name + ": " + p + "%");
            }
        }
        public void onSuccess(long id, String path) { ExampleGame.print(name + ": saved to " + path); }
        public void onFail(long id, int code) {
            ExampleGame.print(name + ": failed " + code + " " + ErrorCodes.getInstance().getMessage(code));
        }
        public void onStop(long id) { ExampleGame.print(name + ": stopped"); }
        public void onFinish(boolean ok, long id, int code) {
            ExampleGame.print(name + ": finished " + (ok ? "ok" : "with " + code));
            finished = true;
        }

        void await() throws InterruptedException {
            for (long end = System.currentTimeMillis() + 10000; !finished && System.currentTimeMillis() < end; ) {
                idle();
            }
        }
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(5);
        ShadowLooper.idleMainLooper();
    }

    private static byte[] bytes(int n, long seed) {
        byte[] b = new byte[n];
        new Random(seed).nextBytes(b);
        return b;
    }

    /** Issue 11. */
    private static void downloads(ExampleGame game, SdkServer server) throws Exception {
        String folder = new File(game.getCacheDir(), "downloads").getPath();
        byte[] apk = bytes(120000, 1);
        String url = MessageServices.putFile(server, "game.apk", apk, "application/vnd.android.package-archive");
        Printer p = new Printer("download game.apk");
        DownloadTask task = new DownloadTask();
        task.setListener(p);
        long id = task.start(url, folder, DownloadConst.DEFAULT_FILE_NAME);
        p.await();
        ExampleGame.print("saved file equals the served one: "
                + Arrays.equals(apk, Files.readAllBytes(new File(folder, "game.apk").toPath())));
        Printer missing = new Printer("download missing.apk");
        DownloadTask unknown = new DownloadTask();
        unknown.setListener(missing);
        unknown.start(server.url() + "/files/missing.apk", folder, DownloadConst.DEFAULT_FILE_NAME);
        missing.await();

        Printer first = new Printer("first task");
        Printer second = new Printer("second task, same URL");
        DownloadTask a = new DownloadTask();
        a.setListener(first);
        a.start(url, folder, DownloadConst.DEFAULT_FILE_NAME);
        DownloadTask b = new DownloadTask();
        b.setListener(second);
        b.start(url, folder, DownloadConst.DEFAULT_FILE_NAME);
        first.await();
        second.await();

        server.setConfig("downloadContentTypeBlackList", "{\".*\\\\.apk\": \"[\\\"text/html\\\"]\"}");
        RemoteConfig.getInstance().reload();
        String hijacked = MessageServices.putFile(server, "hijacked.apk", "<html>ad</html>".getBytes("UTF-8"), "text/html");
        Printer refused = new Printer("download hijacked.apk (served as text/html)");
        DownloadTask c = new DownloadTask();
        c.setListener(refused);
        c.start(hijacked, folder, DownloadConst.DEFAULT_FILE_NAME);
        refused.await();

        byte[] newer = apk.clone();
        System.arraycopy(bytes(4000, 2), 0, newer, 60000, 4000);
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        Diff.diff(apk, newer, patch);
        String patchUrl = MessageServices.putFile(server, "game.patch", patch.toByteArray(), "application/octet-stream");
        File base = new File(folder, "game.apk");
        Printer inc = new Printer("patch game.apk (" + patch.size() + " bytes)");
        IncreaseDownloadTask update = new IncreaseDownloadTask();
        update.setListener(inc);
        update.start(patchUrl, base);
        inc.await();
        ExampleGame.print("game.apk now equals the new version: " + Arrays.equals(newer, Files.readAllBytes(base.toPath())));
        String bad = MessageServices.putFile(server, "bad.patch", bytes(64, 3), "application/octet-stream");
        Printer broken = new Printer("patch with a broken package");
        IncreaseDownloadTask badUpdate = new IncreaseDownloadTask();
        badUpdate.setListener(broken);
        badUpdate.start(bad, base);
        broken.await();

        final List<Map<String, String>> stats = new ArrayList<Map<String, String>>();
        DownloadStatReporter.fetchStatLogs(new Callback<Map<String, String>>() {
            @Override
            public void callback(Integer code, Map<String, String> data) {
                stats.add(data);
            }
        }, id);
        ExampleGame.print("stats of task " + id + ": " + new TreeMap<String, String>(stats.get(0)));
    }

    /** Issue 12. */
    private static void exitDialog(ExampleGame game, SdkServer server) throws Exception {
        View d = showExitDialog(game);
        click(d, "退出游戏");
        d = showExitDialog(game);
        ExampleGame.print("the player presses back");
        ShadowDialog.getLatestDialog().onBackPressed();
        ShadowLooper.idleMainLooper();

        String apkUrl = MessageServices.putFile(server, "partner.apk", bytes(2000, 4), "application/vnd.android.package-archive");
        server.setConfig("business_map", "{\"gift\": \"" + server.url() + "/pages/gift\"}");
        RemoteConfig.getInstance().reload();
        ExitDialogCtrl.saveContentConfig(new JSONArray("[{\"type\":1,\"priority\":1,\"items\":["
                + "{\"itemType\":\"text\",\"text\":\"真的要走吗？\"},"
                + "{\"itemType\":\"button\",\"text\":\"退出\",\"action\":\"exit\"}]},"
                + "{\"type\":2,\"priority\":5,\"items\":[{\"itemType\":\"text\",\"text\":\"装上游戏中心，礼包领不停\"},"
                + "{\"itemType\":\"group\",\"orientation\":\"horizontal\",\"items\":["
                + "{\"itemType\":\"button\",\"text\":\"活动页\",\"action\":\"displayWebPage::" + server.url()
                + "/pages/event\",\"showLinkWith\":\"webview\"},"
                + "{\"itemType\":\"button\",\"text\":\"礼包\",\"action\":\"business::gift\"},"
                + "{\"itemType\":\"button\",\"text\":\"下载游戏中心\",\"action\":\"down9Game::" + apkUrl + "\"}]},"
                + "{\"itemType\":\"button\",\"text\":\"再玩一会\",\"action\":\"dismissDialog\"}]}]"));
        ExampleGame.print("server contents saved: type 1 (priority 1) and type 2 (priority 5)");
        d = showExitDialog(game);
        click(d, "活动页");
        printPage(game);
        click(d, "礼包");
        printPage(game);
        click(d, "下载游戏中心");
        printOpenedFile();
        click(d, "再玩一会");
    }

    private static View showExitDialog(ExampleGame game) {
        ExitDialogCtrl.show(game, new Callback<Boolean>() {
            @Override
            public void callback(Integer code, Boolean exit) {
                ExampleGame.print("exit dialog result: " + (exit ? "exit the game" : "keep playing"));
            }
        });
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<String>();
        texts(dialog.getWindow().getDecorView(), texts);
        ExampleGame.print("exit dialog shows " + texts);
        return dialog.getWindow().getDecorView();
    }

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Taps the element showing text, as the player would. */
    private static void click(View root, String text) {
        ExampleGame.print("the player taps " + text);
        find(root, text, null).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View v, String text, View element) {
        if (v instanceof AdvElement) {
            element = v;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return element != null ? element : v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text, element);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    private static void printPage(ExampleGame game) {
        game.startRequestedContainer();
        ShadowLooper.idleMainLooper();
        Activity container = SdkViewCtrl.getInstance().getActivity();
        WebView web = findWebView(container.getWindow().getDecorView());
        ExampleGame.print("the SDK shows page " + (web == null ? null : Shadows.shadowOf(web).getLastLoadedUrl()));
    }

    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = findWebView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    private static Intent printOpenedFile() throws InterruptedException {
        Intent open = null;
        for (long end = System.currentTimeMillis() + 10000; open == null && System.currentTimeMillis() < end; ) {
            idle();
            open = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        ExampleGame.print("toast: " + ShadowToast.getTextOfLatestToast());
        ExampleGame.print("the SDK opens " + (open == null ? null : open.getData() + " as " + open.getType()));
        return open;
    }

    /** Issue 14. */
    private static void messages(ExampleGame game, SdkServer server) throws Exception {
        int ucid = AccountServices.addAccount(server, "msgfan", "pass123");
        String apkUrl = MessageServices.putFile(server, "event.apk", bytes(3000, 5), "application/vnd.android.package-archive");
        MessageServices.addMessage(server, ucid, new JSONObject().put("msgId", "msg-dl-1").put("msgType", 1)
                .put("template", "popup").put("displayScene", 1).put("content", new JSONObject()
                .put("title", "新版本").put("text", "下载活动包").put("action",
                        new JSONObject().put("type", "download").put("url", apkUrl)).toString()));
        MessageServices.addMessage(server, ucid, new JSONObject().put("msgId", "msg-url-2").put("msgType", 1)
                .put("displayScene", 2).put("content", new JSONObject()
                .put("title", "活动").put("text", "查看活动").put("action", new JSONObject().put("type", "url")
                        .put("url", server.url() + "/pages/news").put("showLinkWith", "browser")).toString()));
        MessageServices.addTemplate(server, new JSONObject().put("templ_name", "popup").put("type", "0"));
        MessageServices.addTemplate(server, new JSONObject().put("templ_name", "banner").put("type", "1"));

        LoginParams p = new LoginParams();
        p.setLoginType(0);
        p.setAccount("msgfan");
        p.setPassword("pass123");
        ExampleGame.print("login msgfan: " + LoginController.login(p).isSuccess() + "; the SDK polls messages");
        List<NoticeRecord> got = new ArrayList<NoticeRecord>();
        for (long end = System.currentTimeMillis() + 10000; got.size() < 2 && System.currentTimeMillis() < end; ) {
            idle();
            got.clear();
            for (NoticeRecord r : MessageStore.getInstance().getRecords()) {
                if (r.getMsgId().startsWith("msg-")) {
                    got.add(r);
                }
            }
        }
        for (NoticeRecord r : got) {
            ExampleGame.print("message " + r.getMsgId() + " type " + r.getMsgType() + " template '" + r.getTemplate()
                    + "' scene " + r.getDisplayScene() + ": " + r.getContent());
        }

        NoticeRecord download = got.get(0);
        JSONObject action = new JSONObject(download.getContent()).getJSONObject("action");
        ExampleGame.print("the player taps message " + download.getMsgId());
        execute(new DownloadAction(action, download));
        printOpenedFile();

        NoticeRecord page = got.get(1);
        ExampleGame.print("the player taps message " + page.getMsgId());
        server.setConfig("url_params", "{\"" + server.url() + "/pages/\": {\"sid\": \"\"}}");
        RemoteConfig.getInstance().reload();
        execute(new UrlAction(new JSONObject(page.getContent()).getJSONObject("action"), page));
        Intent browser = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ExampleGame.print("the browser opens " + (browser == null ? null : browser.getDataString()));
        execute(new UrlAction(new JSONObject().put("url", server.url() + "/pages/news"), page));
        printPage(game);
        execute(new UrlAction(new JSONObject(), null));
        ExampleGame.print("an action without url or business opens: "
                + Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ExampleGame.print("template popup: " + (DisplayModeMgr.getInstance().getDisplayMode(true, "popup") != null)
                + ", templates of type 0: " + DisplayModeMgr.getInstance().getTemplateNames("0")
                + ", of type 1: " + DisplayModeMgr.getInstance().getTemplateNames("1"));
    }

    /** The message panel runs a message's action (execute() is the actions' own entry); the example does the same. */
    private static void execute(MsgCtrlBase action) throws Exception {
        Method m = MsgCtrlBase.class.getDeclaredMethod("execute");
        m.setAccessible(true);
        m.invoke(action);
        ShadowLooper.idleMainLooper();
    }
}
