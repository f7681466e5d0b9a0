/*
 * Robolectric tests for login notices shown in a dialog over the SDK container activity. The stub
 * server supplies the notices, and the SDK asks the host to start its container through the
 * dispatcher callback with event 0. setUp captures those requests in containerRequests, and
 * startContainer launches one as SdkActivity so a NoticeDialog can appear. Tests read the dialog's
 * texts and its button by walking the view tree, and collect close callbacks in closed. setUp
 * resets the login globals and the notice config cache; tearDown dismisses the notice, consumes
 * any pending container request and finishes the view.
 */
package cn.uc.gamesdk.core.notice.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.uc.gamesdk.SdkActivity;
import cn.uc.gamesdk.TestSdk;
import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.account.LoginFacade;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.model.notice.NoticeRecord;
import stubserver.NoticeServices;
import stubserver.SdkServer;

/** The login notices (before/after login), the notice list and closing a notice. */
@RunWith(RobolectricTestRunner.class)
public class LoginNoticeTest {

    private SdkServer server;
    /**
     * Container intents the SDK asked the host to start, in request order; startContainer takes
     * them from the front.
     */
    private final List<Intent> containerRequests = new ArrayList<Intent>();
    /**
     * Types passed to onClosed; the after-login tests expect either [502] or nothing.
     */
    private final List<Integer> closed = new ArrayList<Integer>();
    private final Callback<Integer> onClosed = new Callback<Integer>() {
        @Override
        public void callback(Integer code, Integer type) {
            // Only the second argument, the type, is recorded; the code is ignored.
            closed.add(type);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = TestSdk.start();
        // Both globals are static and survive from one test to the next, so each test resets them
        // to not logging in and no session.
        GameConfig.isLogining = false;
        GameConfig.sid = "";
        clearCache();
        CoreDispatcher.getInstance().setSdkCallbackListener(new SdkCallbackListener<Object, Bundle>() {
            @Override
            public Object callback(int event, Bundle data) {
                // Only event 0 carries a container intent, under the key "intent"; every event is
                // answered with null.
                if (event == 0) {
                    containerRequests.add((Intent) data.getParcelable("intent"));
                }
                return null;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Dismissing without a callback keeps onClosed quiet; a request left unconsumed by the
        // test is started so finish(false) has that container to close.
        NoticeCtrl.dismissNotice(false);
        if (!containerRequests.isEmpty()) {
            startContainer();
        }
        SdkViewCtrl.getInstance().finish(false);
        server.stop();
    }

    /**
     * Builds a one-item notice body made of a single text item.
     */
    private static JSONArray text(String t) throws Exception {
        return new JSONArray().put(new JSONObject().put("itemType", "text").put("text", t));
    }

    /** Runs the posted work and the config fetch until the SDK asks for its container (or gives up). */
    private Activity startContainer() throws InterruptedException {
        // Up to 100 rounds of 30 ms, about 3 s in all, running posted work each round and stopping
        // at the first request.
        for (int i = 0; i < 100 && containerRequests.isEmpty(); i++) {
            Thread.sleep(30);
            TestSdk.idle();
        }
        if (containerRequests.isEmpty()) {
            return null;
        }
        Intent intent = containerRequests.remove(0);
        // The captured intent is pointed at SdkActivity before launch.
        intent.setClass(RuntimeEnvironment.getApplication(), SdkActivity.class);
        // setup drives the activity through create, start and resume; the idle after it runs the
        // work posted during those steps.
        Activity a = Robolectric.buildActivity(SdkActivity.class, intent).setup().get();
        TestSdk.idle();
        return a;
    }

    private static NoticeDialog shownNotice() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing NoticeDialog counts; a dismissed one or any other dialog gives null,
        // which tests use to check that no notice is up.
        return d instanceof NoticeDialog && d.isShowing() ? (NoticeDialog) d : null;
    }

    /**
     * Depth-first concatenation of every TextView's text, each followed by a bar; a title and body
     * give "title|body|". Buttons are TextViews, so their labels are appended as well.
     */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * Returns the first Button in depth-first order, or null; tests click it to close the notice.
     */
    private static Button button(View v) {
        if (v instanceof Button) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i));
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void beforeLoginNoticeShowsFirstAndClosingItGoesOnToTheLoginScreen() throws Exception {
        // Enables the before-login notice in the stub config and gives it a title and one text
        // item.
        server.setConfig("beforeLogin", "1");
        NoticeServices.setLoginNotice(server, "beforeLogin", "维护公告", text("今晚22点停服维护"));
        LoginFacade.login();
        Activity container = startContainer();
        NoticeDialog dialog = shownNotice();
        String shown = texts(dialog.getWindow().getDecorView());
        // startsWith is used because the button labels follow the title and body in the
        // concatenation.
        assertTrue(shown, shown.startsWith("维护公告|今晚22点停服维护|"));
        TestSdk.idle();
        assertFalse("the container stays under the dialog", container.isFinishing());
        assertTrue("no login screen yet", containerRequests.isEmpty());

        // Clicking closes the dialog and finishes the container; the login then continues and
        // issues exactly one new container request.
        button(dialog.getWindow().getDecorView()).performClick();
        TestSdk.idle();
        assertFalse(dialog.isShowing());
        assertTrue(container.isFinishing());
        assertEquals("the login goes on and asks for its screen", 1, containerRequests.size());
    }

    @Test
    public void afterLoginNoticeShowsWhenConfiguredAndEndsWithoutDialogOtherwise() throws Exception {
        NoticeServices.setLoginNotice(server, "afterLogin", "活动公告", text("新服开启"));
        LoginNoticeTask task = new LoginNoticeTask();
        task.setCallback(onClosed);
        // The task starts with type 502, and that value must come back through onClosed once the
        // notice is closed with a callback.
        task.start(502);
        startContainer();
        String shown = texts(shownNotice().getWindow().getDecorView());
        assertTrue(shown, shown.contains("活动公告|新服开启|"));
        // Passing true notifies the callback, so closed should then hold the start type.
        NoticeCtrl.dismissNotice(true);
        TestSdk.idle();
        assertEquals("[502]", closed.toString());

        // The after-login notice is removed while a before-login one remains, and the cache is
        // cleared so that showing AFTER_LOGIN reads this new state and must not use the other
        // slot.
        NoticeServices.setLoginNotice(server, "afterLogin", null, null);
        NoticeServices.setLoginNotice(server, "beforeLogin", "维护公告", text("x"));
        clearCache();
        NoticeCtrl.getInstance(GameConfig.context).showNotice(NoticeCtrl.ShowTime.AFTER_LOGIN);
        // Passes if no container is requested at all, or if one starts without a notice dialog.
        assertTrue(startContainer() == null || shownNotice() == null);
        assertNull(NoticeHelper.getNoticeTitle(NoticeCtrl.ShowTime.AFTER_LOGIN));
    }

    @Test
    public void fetchNoticeListReturnsTheCurrentNoticesOrNullWithTheServersMessage() throws Exception {
        long now = System.currentTimeMillis();
        // n1's window spans now, while n2 ended a minute ago, so only n1 is current.
        NoticeServices.addNotice(server, "n1", "版本更新说明", now - 60000, now + 60000);
        NoticeServices.addNotice(server, "n2", "已过期", now - 120000, now - 60000);
        List<NoticeRecord> list = NoticeCtrl.fetchNoticeList();
        assertEquals(1, list.size());
        assertEquals("n1", list.get(0).getMsgId());

        // An unknown sid makes the request fail: the list is null, and after posted work runs a
        // toast shows the server's message.
        GameConfig.sid = "expired-session";
        assertNull(NoticeCtrl.fetchNoticeList());
        TestSdk.idle();
        assertEquals("获取公告失败:sid invalid", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dismissNoticeWithoutCallbackClosesSilently() throws Exception {
        NoticeServices.setLoginNotice(server, "afterLogin", "活动公告", text("新服开启"));
        LoginNoticeTask task = new LoginNoticeTask();
        task.setCallback(onClosed);
        task.start(502);
        startContainer();
        NoticeDialog dialog = shownNotice();
        // false closes the dialog without calling onClosed, unlike dismissNotice(true) in the
        // after-login test.
        NoticeCtrl.dismissNotice(false);
        TestSdk.idle();
        assertFalse(dialog.isShowing());
        assertTrue("the provider is not told", closed.isEmpty());
    }

    /** The notice config is cached for the process: start from an empty cache. */
    private static void clearCache() throws Exception {
        // configCache is a private static Map on NoticeHelper and is reached by reflection, so
        // renaming that field makes getDeclaredField throw and breaks setUp.
        Field f = NoticeHelper.class.getDeclaredField("configCache");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
    }
}
