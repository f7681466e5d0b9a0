/*
 * Checks the exit dialog built by ExitDialogCtrl from content entries: the bundled default, server
 * entries chosen by priority and condition, entries from notice records, and the actions behind
 * their elements. show() opens the dialog and returns its decor view. Each callback's exit flag is
 * appended to results, and clicks find their target by visible text. Opening a page in the SDK
 * container arrives as SDK callback event 0 carrying an intent. The test records these intents,
 * and openedPage starts SdkActivity from them as a game would.
 */
package cn.uc.gamesdk.core.exdialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.uc.gamesdk.SdkActivity;
import cn.uc.gamesdk.TestSdk;
import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.advert.AdvElement;
import cn.uc.gamesdk.core.download.DownloadConst;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.config.RemoteConfig;
import cn.uc.gamesdk.lib.model.notice.NoticeRecord;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.MessageServices;
import stubserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogCtrlTest {

    private SdkServer server;
    private Activity activity;
    /**
     * One entry per callback, in order: true for exit, false for every other way of closing.
     */
    private final List<Boolean> results = new ArrayList<Boolean>();
    /**
     * Container start intents received through event 0, consumed oldest first by openedPage.
     */
    private final List<Intent> containerRequests = new ArrayList<Intent>();

    @Before
    public void setUp() throws Exception {
        server = TestSdk.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // no server contents, as in a fresh process: the controller keeps what it read in statics
        for (String cache : new String[] { "serverContentsJson", "contentsCache", "defaultContentsJson" }) {
            Field f = ExitDialogCtrl.class.getDeclaredField(cache);
            f.setAccessible(true);
            f.set(null, null);
        }
        // Only event 0 is recorded, using its "intent" parcelable; other events are ignored and
        // get null.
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
     * Idles so the dialog is built and shown, then takes Robolectric's latest dialog, which must
     * be showing.
     */
    private View show() {
        ExitDialogCtrl.show(activity, new Callback<Boolean>() {
            @Override
            public void callback(Integer code, Boolean exit) {
                results.add(exit);
            }
        });
        TestSdk.idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d.getWindow().getDecorView();
    }

    /**
     * Depth-first collection of every TextView's text, buttons included.
     */
    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        texts(v, out);
        return out;
    }

    /** Clicks the view showing text: the element around it, or the view itself outside elements. */
    private static void click(View v, String text) {
        View target = find(v, text, null);
        assertTrue("no " + text, target != null);
        target.performClick();
        TestSdk.idle();
    }

    /**
     * element carries the nearest enclosing AdvElement down the recursion, so a text inside one
     * returns that element, and a text outside any returns its own view. The first match in
     * depth-first order wins.
     */
    private static View find(View v, String text, View element) {
        if (v instanceof AdvElement) {
            element = v;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return element != null ? element : v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text, element);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The page the SDK container shows, starting the container as the game would. */
    private String openedPage() {
        // Only the oldest pending request is started. With none pending, the container already
        // open is read. The result is the last URL loaded by its first WebView.
        TestSdk.idle();
        if (!containerRequests.isEmpty()) {
            Robolectric.buildActivity(SdkActivity.class, containerRequests.remove(0)).setup();
            TestSdk.idle();
        }
        Activity container = SdkViewCtrl.getInstance().getActivity();
        return shadowOf(findWebView(container.getWindow().getDecorView())).getLastLoadedUrl();
    }

    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    public void defaultDialogExitsOrCancels() {
        View d = show();
        assertTrue(texts(d).contains("确定要退出游戏吗？"));
        // Exit reports true. Then "继续游戏", the back key and "×" each report false, giving [true,
        // false, false, false].
        click(d, "退出游戏");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Collections.singletonList(true), results);

        click(show(), "继续游戏");
        show();
        ShadowDialog.getLatestDialog().onBackPressed();
        TestSdk.idle();
        click(show(), "×");
        assertEquals(Arrays.asList(true, false, false, false), results);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutAnyUsableConfigTheCallerHearsNoExit() throws Exception {
        // With the bundled contents emptied and a type 7 entry with no items, no entry is usable,
        // and the callback is expected to get false at once.
        Field bundled = ExitDialogCtrl.class.getDeclaredField("defaultContentsJson");
        bundled.setAccessible(true);
        bundled.set(null, "[]"); // as if the bundled file were missing
        ExitDialogCtrl.saveContentConfig(new JSONArray("[{\"type\":7,\"items\":[]}]"));
        ExitDialogCtrl.show(activity, (code, exit) -> results.add(exit));
        assertEquals(Collections.singletonList(false), results);
    }

    @Test
    public void serverContentsPickHighestPriorityEntryWhoseConditionHolds() throws Exception {
        // A type 1 entry at priority 1 and a type 2 entry at priority 5. Without the package
        // installed the type 2 entry wins and "推荐" is shown.
        ExitDialogCtrl.saveContentConfig(new JSONArray("[{\"type\":1,\"priority\":1,\"items\":["
                + "{\"itemType\":\"text\",\"text\":\"普通退出\"}]},"
                + "{\"type\":2,\"priority\":5,\"items\":[{\"itemType\":\"group\",\"orientation\":\"horizontal\","
                + "\"items\":[{\"itemType\":\"text\",\"text\":\"推荐\"},{\"itemType\":\"button\",\"text\":\"退出\",\"action\":\"exit\"}]}]}]"));
        View d = show();
        assertTrue(texts(d).toString(), texts(d).contains("推荐"));
        click(d, "退出");

        // Once this package is installed, the type 2 entry's condition is expected to fail, so the
        // lower-priority type 1 entry is shown.
        PackageInfo app = new PackageInfo();
        app.packageName = "cn.ninegame.gamemanager";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        d = show();
        assertTrue(texts(d).toString(), texts(d).contains("普通退出"));
        click(d, "×");

        // A usable server entry is missing: the bundled default is shown instead.
        ExitDialogCtrl.saveContentConfig(new JSONArray("[{\"type\":1,\"priority\":9,\"items\":\"none\"}]"));
        click(show(), "继续游戏");

        // An entry delivered as a notice record's content is expected to be shown. Its exit makes
        // results [true, false, false, true].
        NoticeRecord record = new NoticeRecord();
        record.setContent("{\"type\":1,\"items\":[{\"itemType\":\"button\",\"text\":\"消息里的退出\",\"action\":\"exit\"}]}");
        ExitDialogCtrl.saveContentList(Collections.singletonList(record));
        click(show(), "消息里的退出");
        assertEquals(Arrays.asList(true, false, false, true), results);
    }

    @Test
    public void elementActionsOpenPagesDownloadAndClose() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The gift URL is expected to come back with from=sdk_quit added.
        server.setConfig("business_map", "{\"gift\":\"http://127.0.0.1:9/gift\"}");
        RemoteConfig.getInstance().reload();
        byte[] apk = "apk bytes".getBytes("UTF-8");
        String apkUrl = MessageServices.putFile(server, "ng.apk", apk, "application/vnd.android.package-archive");
        ExitDialogCtrl.saveContentConfig(new JSONArray("[{\"type\":1,\"items\":["
                + "{\"itemType\":\"button\",\"text\":\"浏览器\",\"action\":\"displayWebPage::http://127.0.0.1:9/b\"},"
                + "{\"itemType\":\"button\",\"text\":\"网页\",\"action\":\"displayWebPage::http://127.0.0.1:9/p\",\"showLinkWith\":\"webview\"},"
                + "{\"itemType\":\"button\",\"text\":\"礼包\",\"action\":\"business::gift\"},"
                + "{\"itemType\":\"button\",\"text\":\"下载\",\"action\":\"down9Game::" + apkUrl + "\"},"
                + "{\"itemType\":\"button\",\"text\":\"关闭\",\"action\":\"dismissDialog\"}]}]"));
        View d = show();

        // A plain displayWebPage opens an ACTION_VIEW intent for the URL, while showLinkWith
        // "webview" opens it in the SDK container instead.
        click(d, "浏览器");
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:9/b", browser.getDataString());

        click(d, "网页");
        assertEquals("http://127.0.0.1:9/p", openedPage());
        click(d, "礼包");
        assertEquals("http://127.0.0.1:9/gift?from=sdk_quit", openedPage());

        // The download goes to the default folder and then starts an install intent with the APK
        // MIME type. The loop polls for that intent for up to 10 s. The saved file is expected to
        // be the served bytes with the suffix shown below appended.
        click(d, "下载");
        File saved = new File(DownloadConst.DEFAULT_FOLDER, "ng.apk");
        Intent open = null;
        for (long end = System.currentTimeMillis() + 10000; open == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
            TestSdk.idle();
            open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", open.getType());
        assertEquals(saved.getAbsolutePath(), open.getData().getPath());
        assertArrayEquals("apk bytesKD_35".getBytes("UTF-8"), Files.readAllBytes(saved.toPath()));

        // dismissDialog closes with false. None of the earlier actions reported a result, so this
        // is the only entry.
        click(d, "关闭");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Collections.singletonList(false), results);
    }
}
