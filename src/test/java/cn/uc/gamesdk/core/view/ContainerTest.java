/*
 * Drives SdkViewCtrl and its SdkActivity container through the host-event path. runWithActivity
 * asks the game to start the container by raising event 0 with an intent, and the tests then build
 * SdkActivity from that intent as a game would. Once the container is up, the activity_work_type
 * in the Bundle passed to show() picks what appears: 7 gives a notice dialog, 6 a web page and 5 a
 * registered login widget. setUp records every event-0 bundle in hostEvents, and tearDown finishes
 * the container and stops the server, so SdkViewCtrl's singleton state does not carry over between
 * tests.
 */
package cn.uc.gamesdk.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.uc.gamesdk.SdkActivity;
import cn.uc.gamesdk.TestSdk;
import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.account.widget.BaseWidgetCtrl;
import cn.uc.gamesdk.core.account.widget.controller.BaseLoginController;
import cn.uc.gamesdk.core.widget.config.BaseConfig;
import cn.uc.gamesdk.core.widget.view.BaseWidget;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.lib.common.Callback;
import stubserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class ContainerTest {

    private SdkServer server;
    /**
     * Bundles of every host event 0 the SDK raised, newest last; startFromHostEvent reads the last
     * one.
     */
    private final List<Bundle> hostEvents = new ArrayList<Bundle>();
    /**
     * Activities handed to collect, in the order they were delivered, so tests can count
     * hand-overs and compare identities.
     */
    private final List<Activity> given = new ArrayList<Activity>();
    private final Callback<Activity> collect = new Callback<Activity>() {
        @Override
        public void callback(Integer code, Activity data) {
            // Each hand-over must carry code -2; a failing assertion here fails whichever test
            // triggered the callback.
            assertEquals(-2, code.intValue());
            given.add(data);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = TestSdk.start();
        CoreDispatcher.getInstance().setSdkCallbackListener(new SdkCallbackListener<Object, Bundle>() {
            @Override
            public Object callback(int event, Bundle data) {
                // Only event 0, the container start request, is kept; other events are ignored and
                // null is returned for all.
                if (event == 0) {
                    hostEvents.add(data);
                }
                return null;
            }
        });
    }

    @After
    public void tearDown() {
        // finish(false) closes any container a test left open, because SdkViewCtrl.getInstance
        // returns one shared instance.
        SdkViewCtrl.getInstance().finish(false);
        server.stop();
    }

    /** What the game does on host event 0: start the container from the intent given. */
    private ActivityController<SdkActivity> startFromHostEvent() {
        // The intent comes from the most recent event-0 bundle, and setClass points it at
        // SdkActivity in this application before the activity is built and idled.
        Intent intent = hostEvents.get(hostEvents.size() - 1).getParcelable("intent");
        intent.setClass(RuntimeEnvironment.getApplication(), SdkActivity.class);
        ActivityController<SdkActivity> c = Robolectric.buildActivity(SdkActivity.class, intent).setup();
        TestSdk.idle();
        return c;
    }

    private ActivityController<SdkActivity> openContainer() {
        SdkViewCtrl.getInstance().runWithActivity(collect);
        return startFromHostEvent();
    }

    @Test
    public void runWithActivityStartsTheContainerThroughHostEvent0() {
        SdkViewCtrl.getInstance().runWithActivity(collect);
        // A second request made while the first is still pending must not raise another start
        // event; both callbacks wait for the same container.
        SdkViewCtrl.getInstance().runWithActivity(collect);
        assertEquals("one start request for both callbacks", 1, hostEvents.size());
        Intent intent = hostEvents.get(0).getParcelable("intent");
        // The start intent carries its work type inside the data bundle extra, and a start request
        // uses type 10.
        assertEquals(10, intent.getBundleExtra("data").getInt("activity_work_type"));
        // Nothing is handed over until the container has actually started.
        assertTrue(given.isEmpty());

        SdkActivity activity = startFromHostEvent().get();
        assertEquals(2, given.size());
        assertTrue(given.get(0) == activity && given.get(1) == activity);

        // With the container already open, a new request is answered at once, adding a third
        // hand-over and no further host event.
        SdkViewCtrl.getInstance().runWithActivity(collect);
        assertEquals("an open container is handed over at once", 3, given.size());
        assertEquals(1, hostEvents.size());
    }

    @Test
    public void workType7ShowsADialogWithTitleAndContentAndNoButton() {
        ActivityController<SdkActivity> c = openContainer();
        Bundle b = new Bundle();
        b.putInt("activity_work_type", 7);
        b.putString("title", "维护公告");
        b.putString("content", "今晚停服");
        // Work type 7 turns the title and content strings into a notice dialog.
        SdkViewCtrl.getInstance().show(b);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<View> views = new ArrayList<View>();
        // Walks the whole dialog view tree; visible non-button text views are gathered for the
        // text check, and any visible Button counts as a shown button.
        collect(dialog.getWindow().getDecorView(), views);
        List<String> shown = new ArrayList<String>();
        boolean buttonVisible = false;
        for (View v : views) {
            if (v instanceof Button) {
                buttonVisible |= v.getVisibility() == View.VISIBLE;
            } else if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
                shown.add(((TextView) v).getText().toString());
            }
        }
        assertTrue(shown.contains("维护公告") && shown.contains("今晚停服"));
        assertFalse(buttonVisible);

        SdkViewCtrl.getInstance().show(b); // a second notice replaces the first
        TestSdk.idle();
        // The second notice dismisses the first dialog but keeps the container; only dismissing
        // the last notice finishes it.
        assertFalse(dialog.isShowing());
        assertFalse("the container stays for the second notice", c.get().isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
        TestSdk.idle();
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void workType6PageLoadsTheUrlAndGetsBackPauseAndResume() {
        ActivityController<SdkActivity> c = openContainer();
        // Work type 6 with a url puts a WebView into the container and loads that url.
        SdkViewCtrl.getInstance().show(page("http://127.0.0.1/a"));
        WebView web = find(c.get().getWindow().getDecorView());
        assertNotNull(web);
        assertEquals("http://127.0.0.1/a", shadowOf(web).getLastLoadedUrl());

        SdkViewCtrl.getInstance().show(page("http://127.0.0.1/b"));
        // A second page request must reuse the same WebView rather than add another one.
        assertEquals("the same page loads the new url", web, find(c.get().getWindow().getDecorView()));
        assertEquals("http://127.0.0.1/b", shadowOf(web).getLastLoadedUrl());

        // Pausing and resuming the activity must be passed on to the WebView.
        c.pause();
        assertTrue(shadowOf(web).wasOnPauseCalled());
        c.resume();
        assertTrue(shadowOf(web).wasOnResumeCalled());

        // Back with history goes to the previous page and is consumed, so onKeyDown returns true;
        // back on the first page finishes the container and clears SdkViewCtrl's activity.
        assertTrue(c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("back returns to the previous page", "http://127.0.0.1/a", shadowOf(web).getLastLoadedUrl());
        c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue("back on the first page closes the container", c.get().isFinishing());
        assertNull(SdkViewCtrl.getInstance().getActivity());
    }

    @Test
    public void fileChooserResultWithoutUriGivesNull() {
        ActivityController<SdkActivity> c = openContainer();
        SdkViewCtrl.getInstance().show(page("http://127.0.0.1/a"));
        final List<Object> results = new ArrayList<Object>();
        // The callback records what it gets and turns null into the string "null", so a delivered
        // null can be told apart from no delivery at all.
        SdkViewCtrl.getInstance().setFileChooserCallback(new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri value) {
                results.add(value == null ? "null" : value);
            }
        });
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        // The picker result is fed back with an intent that carries no data, and it must reach the
        // callback exactly once as a null Uri.
        c.get().startActivityForResult(pick, 101);
        shadowOf(c.get()).receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertEquals(1, results.size());
        assertEquals("null", results.get(0));
    }

    @Test
    public void workType5ShowsTheRegisteredLoginWidgetAndBackClosesIt() {
        final List<Integer> closed = new ArrayList<Integer>();
        // Registers a factory for login view type 99 whose controller builds an empty widget and
        // has no config; its close callback records each code it gets.
        BaseWidgetCtrl.register(99, new BaseWidgetCtrl.ControllerFactory() {
            @Override
            public BaseLoginController create(Activity activity) {
                return new BaseLoginController(activity, new Callback<Activity>() {
                    @Override
                    public void callback(Integer code, Activity data) {
                        closed.add(code);
                    }
                }) {
                    @Override
                    protected BaseWidget createWidget(int type) {
                        return new BaseWidget(activity, type) {
                            @Override
                            protected void initViews() {
                            }
                        };
                    }

                    @Override
                    protected BaseConfig getConfig() {
                        return null;
                    }
                };
            }
        });
        ActivityController<SdkActivity> c = openContainer();
        Bundle b = new Bundle();
        b.putInt("activity_work_type", 5);
        b.putInt("login_view_type", 99);
        SdkViewCtrl.getInstance().show(b);
        assertTrue(BaseWidgetCtrl.isShowing());
        // getController returns the controller built for type 99, which the test uses to check the
        // widget state.
        BaseLoginController ctrl = BaseWidgetCtrl.getController(99, c.get());
        assertTrue(ctrl.isWidgetShown());
        b.putInt("login_view_type", 98);
        // The showing flag is cleared by hand, so the next assertion sees only whether type 98,
        // which has no factory, sets it again.
        BaseWidgetCtrl.setShowing(false);
        SdkViewCtrl.getInstance().show(b);
        assertFalse("an unregistered type shows nothing", BaseWidgetCtrl.isShowing());

        // Back must close the widget, report code -1 exactly once to the controller's callback,
        // and finish the container.
        c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(ctrl.isWidgetShown());
        assertEquals("[-1]", closed.toString());
        assertTrue(c.get().isFinishing());
    }

    /**
     * Builds the show() bundle for work type 6 with the given url.
     */
    private static Bundle page(String url) {
        Bundle b = new Bundle();
        b.putInt("activity_work_type", 6);
        b.putString("url", url);
        return b;
    }

    /**
     * Adds v and every descendant to out, depth-first with each parent before its children.
     */
    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Returns the first WebView in that pre-order walk, or null when the tree has none.
     */
    private static WebView find(View v) {
        List<View> all = new ArrayList<View>();
        collect(v, all);
        for (View x : all) {
            if (x instanceof WebView) {
                return (WebView) x;
            }
        }
        return null;
    }
}
