/*
 * Robolectric tests for the message actions that download a file or open a URL. The stub server
 * serves files and remote config; setUp marks external storage as mounted and captures container
 * intents from the dispatcher. The download test waits for an ACTION_VIEW intent on the saved
 * file, then for the error toast on a missing file. The URL test checks four outcomes: the browser
 * intent with its added sid, the read flag in the notice table, the SDK container page for a URL
 * or a mapped business, and the toast or silence for unresolved targets.
 */
package cn.uc.gamesdk.core.q.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.uc.gamesdk.SdkActivity;
import cn.uc.gamesdk.TestSdk;
import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.download.DownloadConst;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.config.RemoteConfig;
import cn.uc.gamesdk.lib.db.AccountDb;
import cn.uc.gamesdk.lib.db.AccountFlowManager;
import cn.uc.gamesdk.lib.model.notice.NoticeRecord;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.MessageServices;
import stubserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class MessageActionTest {

    private SdkServer server;
    /**
     * Shadow of the application; browser and file-open intents appear in its queue of started
     * activities.
     */
    private ShadowApplication app;
    private final List<Intent> containerRequests = new ArrayList<Intent>();

    @Before
    public void setUp() throws Exception {
        server = TestSdk.start();
        app = shadowOf(RuntimeEnvironment.getApplication());
        // Set before each test because the download test saves into DownloadConst.DEFAULT_FOLDER.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CoreDispatcher.getInstance().setSdkCallbackListener(new SdkCallbackListener<Object, Bundle>() {
            @Override
            public Object callback(int event, Bundle data) {
                if (event == 0) {
                    containerRequests.add((Intent) data.getParcelable("intent"));
                }
                return null;
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Minimal record with only msgId and display scene, passed as the message the action belongs
     * to.
     */
    private static NoticeRecord record(String msgId, int scene) {
        NoticeRecord r = new NoticeRecord();
        r.setMsgId(msgId);
        r.setDisplayScene(scene);
        return r;
    }

    private Intent nextStarted() throws InterruptedException {
        Intent i = null;
        // Polls every 5 ms for up to 10 s, running posted work each time, because the file is
        // opened only after the download completes; returns null on timeout.
        for (long end = System.currentTimeMillis() + 10000; i == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
            TestSdk.idle();
            i = app.getNextStartedActivity();
        }
        return i;
    }

    /** The page the SDK container shows, starting the container as the game would. */
    private String openedPage() {
        TestSdk.idle();
        if (!containerRequests.isEmpty()) {
            // The requested intent is launched as it is, without setClass.
            Robolectric.buildActivity(SdkActivity.class, containerRequests.remove(0)).setup();
            TestSdk.idle();
        }
        Activity container = SdkViewCtrl.getInstance().getActivity();
        // Throws if there is no container activity or no WebView, since callers always expect a
        // page here.
        return shadowOf(findWebView(container.getWindow().getDecorView())).getLastLoadedUrl();
    }

    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        // The loop condition tests for ViewGroup first, so a leaf view ends the loop before any
        // cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = findWebView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    @Test
    public void downloadActionDownloadsAndOpensTheFile() throws Exception {
        // Serves three bytes as gift.apk with the package-archive MIME type, which the open intent
        // must keep.
        String url = MessageServices.putFile(server, "gift.apk", "pkg".getBytes("UTF-8"),
                "application/vnd.android.package-archive");
        new DownloadAction(new JSONObject().put("url", url), record("d1", 1)).execute();
        // The start toast is checked at once, before any waiting.
        assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The file must be saved under the default folder with the name taken from the URL.
        assertEquals(new File(DownloadConst.DEFAULT_FOLDER, "gift.apk").getAbsolutePath(), open.getData().getPath());
        assertEquals("application/vnd.android.package-archive", open.getType());

        // gone.apk is not served, and a null record is accepted; the invalid-address toast is then
        // polled for up to 10 s.
        new DownloadAction(new JSONObject().put("url", server.url() + "/files/gone.apk"), null).execute();
        for (long end = System.currentTimeMillis() + 10000;
                !"下载地址无效".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
            TestSdk.idle();
        }
        assertEquals("下载地址无效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void urlActionOpensBrowserOrSdkPageAndMarksRead() throws Exception {
        GameConfig.sid = "s123";
        // url_params keys a URL prefix to a sid parameter; the browser URL is expected to gain
        // sid=s123 from GameConfig.sid.
        server.setConfig("url_params", "{\"http://127.0.0.1:9/\": {\"sid\": \"\"}}");
        RemoteConfig.getInstance().reload();
        // The record is saved first so there is a row for the action to mark as read.
        AccountFlowManager.getInstance().saveNotices(Collections.singletonList(record("u1", 3)));
        new UrlAction(new JSONObject("{\"url\":\"http://127.0.0.1:9/act\",\"showLinkWith\":\"browser\"}"),
                record("u1", 3)).execute();
        Intent browser = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().startsWith("http://127.0.0.1:9/act?"));
        assertTrue(browser.getDataString(), browser.getDataString().contains("sid=s123"));
        boolean read = false;
        // Polls the table for up to 5 s for has_read = 1 on u1.
        for (long end = System.currentTimeMillis() + 5000; !read && System.currentTimeMillis() < end; ) {
            Cursor c = AccountDb.query("notice", "msg_id = ? AND has_read = 1", new String[] {"u1"}, null);
            read = c.moveToFirst();
            c.close();
        }
        assertTrue(read);

        // Without showLinkWith, the URL opens unchanged in the SDK container.
        new UrlAction(new JSONObject("{\"url\":\"http://127.0.0.1:9/news\"}"), null).execute();
        assertEquals("http://127.0.0.1:9/news", openedPage());

        server.setConfig("business_map", "{\"gift\":\"http://127.0.0.1:9/gift\"}");
        RemoteConfig.getInstance().reload();
        // The business id is resolved through business_map to its URL.
        new UrlAction(new JSONObject("{\"business\":\"gift\"}"), null).execute();
        assertEquals("http://127.0.0.1:9/gift", openedPage());
        // An unmapped business ends with the empty-URL toast.
        new UrlAction(new JSONObject("{\"business\":\"none\"}"), null).execute();
        TestSdk.idle();
        assertEquals("网址为空", ShadowToast.getTextOfLatestToast());

        // Toasts are reset so the check that follows sees only new ones: an empty action must
        // start nothing, request no container and show no toast.
        ShadowToast.reset();
        new UrlAction(new JSONObject(), null).execute();
        TestSdk.idle();
        assertNull(app.getNextStartedActivity());
        assertTrue(containerRequests.isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
