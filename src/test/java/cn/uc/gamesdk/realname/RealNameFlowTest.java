/*
 * Runs RealNameFlow end to end against a stub server. setUp turns the realNameSwitch config on,
 * opens a session for ucid 7001 and records the container intent that the SDK raises as host event
 * 0. startAndShow starts the flow, builds SdkActivity from that intent when one was raised, and
 * waits until a dialog is showing. The tests then find fields by their text or hint and buttons by
 * view id. The strategy set on the server decides whether the ignore button shows, whether the
 * form must be filled, or whether no dialog appears at all, and every path here ends with
 * RESULT_SKIP delivered to the callback.
 */
package cn.uc.gamesdk.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.uc.gamesdk.SdkActivity;
import cn.uc.gamesdk.TestSdk;
import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.config.RemoteConfig;
import stubserver.RealNameServices;
import stubserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class RealNameFlowTest {

    private static final int UCID = 7001;
    private SdkServer server;
    private Intent containerIntent;
    /**
     * Code delivered to cb; it stays null until the flow reports, and that is what waitFor polls
     * for.
     */
    private Integer result;

    private final Callback<Integer> cb = new Callback<Integer>() {
        @Override
        public void callback(Integer code, Integer data) {
            result = code;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = TestSdk.start();
        setSwitch(true);
        GameConfig.sid = server.openSession(UCID, "player").sid;
        CoreDispatcher.getInstance().setSdkCallbackListener(new SdkCallbackListener<Object, Bundle>() {
            @Override
            public Object callback(int event, Bundle data) {
                if (event == 0) {
                    containerIntent = data.getParcelable("intent");
                }
                return null;
            }
        });
    }

    @After
    public void tearDown() {
        // Only a container that is actually open gets finished, since some flows here end without
        // one.
        if (SdkViewCtrl.getInstance().getActivity() != null) {
            SdkViewCtrl.getInstance().finish(false);
        }
        server.stop();
    }

    @Test
    public void normalStrategyShowsIgnoreWhichSkips() throws Exception {
        RealNameServices.setStrategy(server, 1);
        Dialog dialog = startAndShow();
        // In these tests view 10001 is the ignore button, visible under strategy 1, and view 10002
        // submits the form.
        View ignore = dialog.findViewById(10001);
        assertEquals(View.VISIBLE, ignore.getVisibility());
        assertEquals("实名注册", find(dialog, "实名注册").getText().toString());
        ignore.performClick();
        // Polls until the callback has run instead of assuming it ran during the click.
        waitFor(() -> result != null);
        assertEquals(RealNameFlow.RESULT_SKIP, (int) result);
        assertFalse(dialog.isShowing());
        // Skipping must not mark the user as verified on the server.
        assertFalse(RealNameServices.isVerified(server, UCID));
    }

    @Test
    public void forcedStrategyHidesIgnoreAndAcceptsTheForm() throws Exception {
        RealNameServices.setStrategy(server, 2);
        // With the bonus flag set, the dialog must show the bonus heading, which find matches by
        // exact text.
        RealNameServices.setBonus(server, true);
        Dialog dialog = startAndShow();
        assertEquals(View.GONE, dialog.findViewById(10001).getVisibility());
        assertNotNull(find(dialog, "实名注册领百元礼包"));
        // Valid name, id and mobile values: submitting them verifies the user on the server, still
        // ends with RESULT_SKIP, and shows the bonus toast that RealNameConfig provides.
        fill(dialog, "张三", "11010519491231002X", "13800138000");
        dialog.findViewById(10002).performClick();
        waitFor(() -> result != null);
        assertEquals(RealNameFlow.RESULT_SKIP, (int) result);
        assertTrue(RealNameServices.isVerified(server, UCID));
        TestSdk.idle();
        assertEquals(RealNameConfig.getInstance().getBonusToast(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invalidFieldsAreRefusedOnTheFieldAndNothingIsSent() throws Exception {
        RealNameServices.setStrategy(server, 2);
        Dialog dialog = startAndShow();
        View submit = dialog.findViewById(10002);
        // Each submit carries one bad field in turn: an empty name, then an 18-character id whose
        // last character is 1 instead of X, then a 10-digit mobile number; each error must be set
        // on that field's EditText.
        fill(dialog, "", "11010519491231002X", "13800138000");
        submit.performClick();
        assertEquals("请输入有效姓名（2~15个中文）", input(dialog, "姓名").getError().toString());
        fill(dialog, "张三", "110105194912310021", "13800138000");
        submit.performClick();
        assertEquals("请输入有效身份证（15或18位数字）", input(dialog, "身份证号").getError().toString());
        fill(dialog, "张三", "11010519491231002X", "1380013800");
        submit.performClick();
        assertEquals("请输入有效手机号（11位数字）", input(dialog, "手机号").getError().toString());
        // Waits briefly and idles so that any request a refused submit had started would have
        // reported by now; none may have.
        Thread.sleep(300);
        TestSdk.idle();
        assertNull(result);
        assertTrue(dialog.isShowing());
        assertFalse(RealNameServices.isVerified(server, UCID));
        // the notice page ends the flow
        find(dialog, "了解实名认证").performClick();
        // This result is checked without waiting, so the notice link must report during the click
        // itself.
        assertEquals(RealNameFlow.RESULT_SKIP, (int) result);
    }

    @Test
    public void captchaIsShownRefreshedAndSentWithTheForm() throws Exception {
        RealNameServices.setStrategy(server, 2);
        RealNameServices.setCaptchaRequired(server, true);
        Dialog dialog = startAndShow();
        fill(dialog, "张三", "11010519491231002X", "13800138000");
        dialog.findViewById(10002).performClick();
        // View 10003 is the captcha button; it shows the captcha image as its background and has
        // no text.
        final TextView captchaButton = (TextView) dialog.findViewById(10003);
        waitFor(() -> captchaButton.isShown());
        assertNotNull(captchaButton.getBackground());
        assertEquals("", captchaButton.getText().toString());
        Drawable first = captchaButton.getBackground();
        captchaButton.performClick();
        // A click must fetch a new captcha, seen here as a different background drawable object.
        waitFor(() -> captchaButton.getBackground() != first);
        // The code is read back from the stub server, which keeps the last captcha it issued.
        input(dialog, "验证码").setText(RealNameServices.lastCaptchaCode(server));
        dialog.findViewById(10002).performClick();
        waitFor(() -> result != null);
        assertEquals(RealNameFlow.RESULT_SKIP, (int) result);
        assertTrue(RealNameServices.isVerified(server, UCID));
    }

    @Test
    public void switchOffOrNotNeededSkipsWithoutDialog() throws Exception {
        setSwitch(false);
        // With the switch off, the callback runs inside start itself, so no wait is needed.
        RealNameFlow.start(cb);
        assertEquals(RealNameFlow.RESULT_SKIP, (int) result);
        setSwitch(true);
        // Under strategy 3 the flow still skips, but no dialog must ever be created.
        RealNameServices.setStrategy(server, 3);
        result = null;
        RealNameFlow.start(cb);
        waitFor(() -> result != null);
        assertEquals(RealNameFlow.RESULT_SKIP, (int) result);
        assertNull(ShadowDialog.getLatestDialog());
    }

    private void setSwitch(boolean on) {
        server.setConfig("realNameSwitch", on ? "1" : "0");
        // The config is reloaded so that the new switch value is fetched from the server before
        // the flow starts.
        RemoteConfig.getInstance().reload();
    }

    private Dialog startAndShow() throws Exception {
        RealNameFlow.start(cb);
        // Either a container intent or a dialog may come first, so the container is only built
        // when the SDK actually asked for one.
        waitFor(() -> containerIntent != null || ShadowDialog.getLatestDialog() != null);
        if (containerIntent != null) {
            Robolectric.buildActivity(SdkActivity.class, containerIntent).setup();
        }
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls for up to 10 seconds, calling TestSdk.idle and sleeping 20 ms between checks, and
        // fails with "timed out" once the deadline passes.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            TestSdk.idle();
            Thread.sleep(20);
        }
    }

    private static void fill(Dialog dialog, String name, String id, String mobile) {
        input(dialog, "姓名").setText(name);
        input(dialog, "身份证号").setText(id);
        input(dialog, "手机号").setText(mobile);
    }

    private static EditText input(Dialog dialog, String hint) {
        return (EditText) find(dialog, hint);
    }

    /** The text view showing or hinting text. */
    private static TextView find(Dialog dialog, String text) {
        return find(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search for the first TextView whose text or hint equals text exactly; EditTexts
     * are matched by their hint this way, and the result is null when nothing matches.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (text.contentEquals(t.getText()) || (t.getHint() != null && text.contentEquals(t.getHint()))) {
                return t;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
