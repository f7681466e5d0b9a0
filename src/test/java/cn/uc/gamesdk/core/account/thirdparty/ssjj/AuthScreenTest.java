/*
 * Exercises the history-aware third-party authorization screen under Robolectric, against a stub
 * server that also plays the provider. setUp parses a one-entry third-party config whose login URL
 * points at the stub provider, builds a plain Activity, and records each event-2 callback as
 * code:msg in results. open shows the controller registered under 300 in that activity. The view
 * helpers walk the decor view tree, or the latest dialog's, to find widgets by class, and enter
 * taps the first button and polls until a result or a toast appears. Tests seed accounts through
 * ThirdPartyManager.login and read them back from the store filtered by type 701.
 */
package cn.uc.gamesdk.core.account.thirdparty.ssjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.uc.gamesdk.TestSdk;
import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.account.LoginController;
import cn.uc.gamesdk.core.account.thirdparty.ThirdPartyConfig;
import cn.uc.gamesdk.core.account.thirdparty.ThirdPartyManager;
import cn.uc.gamesdk.core.account.widget.BaseWidgetCtrl;
import cn.uc.gamesdk.core.account.widget.controller.BaseLoginController;
import cn.uc.gamesdk.core.widget.view.ButtonWidget;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.common.GameParams;
import cn.uc.gamesdk.lib.db.AccountFlowManager;
import cn.uc.gamesdk.lib.login.LoginParams;
import cn.uc.gamesdk.lib.model.account.AccountInfo;
import stubserver.SdkServer;
import stubserver.ThirdPartyServices;

@RunWith(RobolectricTestRunner.class)
public class AuthScreenTest {

    private SdkServer server;
    private Activity activity;
    /** Login results the game received, "code:msg". */
    private final List<String> results = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = TestSdk.start();
        GameConfig.gameParams = new GameParams();
        GameConfig.platform = "4399";
        String callback = "http://sdk.gameportal.example/4399callback";
        // Both callbackURL and the redirect_uri inside loginURL are built from the same callback
        // string, so they always match.
        ThirdPartyConfig.parseConfig(new JSONArray().put(new JSONObject().put("src", "4399").put("callbackURL", callback)
                .put("loginURL", server.url() + "/provider/4399/authorize?redirect_uri=" + callback)
                .put("interceptKey", "state:uid:username")));
        // A bare Activity, not SdkActivity, hosts the screen here. first() searches this
        // activity's window decor view.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoreDispatcher.getInstance().setSdkCallbackListener(new SdkCallbackListener<Object, Bundle>() {
            @Override
            public Object callback(int event, Bundle data) {
                // Only event 2 is kept, as code:msg. This lets enter tell a finished login apart
                // from a toast-only outcome.
                if (event == 2) {
                    results.add(data.getInt("code") + ":" + data.getString("msg"));
                }
                return null;
            }
        });
    }

    /** The 701 screen as the SDK shows it: the registry's third-party controller (300) for platform 4399. */
    private BaseLoginController open() {
        BaseLoginController ctrl = BaseWidgetCtrl.getController(300, activity);
        ctrl.showView();
        return ctrl;
    }

    @After
    public void tearDown() {
        LoginController.cancelRefreshTimer();
        server.stop();
    }

    /**
     * Returns stored accounts whose account_type is 701. The index-based asserts rely on the order
     * in which queryAccounts returns them.
     */
    private static List<AccountInfo> stored() {
        ContentValues where = new ContentValues();
        where.put("account_type", "701");
        return AccountFlowManager.getInstance().queryAccounts(where);
    }

    /**
     * Depth-first and pre-order: a view is added before its children, so results follow layout
     * order and get(0) in first() is the earliest match.
     */
    private static <T> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        // The loop condition also guards the casts, because a view that is not a ViewGroup runs
        // zero iterations.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            find(((ViewGroup) v).getChildAt(i), type, out);
        }
        return out;
    }

    private <T> T first(Class<T> type) {
        // Throws IndexOutOfBoundsException when no view of the type is shown. The no-history test
        // relies on this as an assertion.
        return find(activity.getWindow().getDecorView(), type, new ArrayList<T>()).get(0);
    }

    private String shown() {
        return first(AuthHistoryAccountView.class).getText().toString();
    }

    private List<AuthAccountItemLayout> openList() {
        // Clicking the shown-account view opens a dialog. Its rows are read from the latest
        // dialog's decor view, not from the activity's.
        first(AuthHistoryAccountView.class).performClick();
        View list = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        return find(list, AuthAccountItemLayout.class, new ArrayList<AuthAccountItemLayout>());
    }

    /** Taps the screen's button and waits until the login ends: the game's result or a toast. */
    private String enter() throws InterruptedException {
        // Both results and the toast are cleared so the loop below waits for this click's outcome
        // and not an earlier one.
        results.clear();
        ShadowToast.reset();
        first(ButtonWidget.class).performClick();
        // Runs up to 200 rounds of 50 ms, about 10 seconds, and ends early on the first game
        // result or on any toast.
        for (int i = 0; i < 200 && results.isEmpty() && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            TestSdk.idle();
        }
        // Returns the server-side account of the current sid, that is the platform string, a colon
        // and the uid, or null when the login ended with only a toast.
        return results.isEmpty() ? null : server.session(GameConfig.sid).account;
    }

    @Test
    public void historyScreenSelectsEntersAndDeletesTheShownAccount() throws Exception {
        // Signs each name in at the provider stub and then logs in, so three accounts are stored
        // before the screen opens.
        for (String name : new String[]{"alice", "bob", "carol"}) {
            ThirdPartyServices.signInAtProvider("4399", "u-" + name, name);
            ThirdPartyManager.login("4399", new LoginParams());
        }
        List<AccountInfo> accounts = stored();
        BaseLoginController ctrl = open();
        // With history present, the screen starts on the first stored account.
        assertEquals(accounts.get(0).name, shown());
        // Tapping row 2 switches the shown account to the third stored one.
        openList().get(2).performClick();
        assertEquals(accounts.get(2).name, shown());

        // deleting another account keeps the shown account the one Enter logs in
        openList().get(0).findViewById(1).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要删除账号:" + accounts.get(0).name + "?",
                Shadow.<ShadowAlertDialog>extract(confirm).getMessage().toString());
        // Only the positive button deletes. The idle lets the store update before the remaining
        // count is checked.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSdk.idle();
        assertEquals(2, stored().size());
        assertEquals(accounts.get(2).name, shown());
        // The login is made for the account that was shown, whose server account is the platform
        // string, a colon and its uid.
        assertEquals("4399:" + accounts.get(2).uid, enter());
        // results is passed as the failure message so a broken run shows the code and msg that
        // were received.
        assertTrue(results.toString(), results.get(0).startsWith("0:"));
        assertFalse("the screen closes", ctrl.isWidgetShown());
        assertFalse(GameConfig.isLogining);
    }

    @Test
    public void anAddAccountLinkWithoutBackgroundPathsIsStillShown() throws Exception {
        ThirdPartyServices.signInAtProvider("4399", "u1", "alice");
        ThirdPartyManager.login("4399", new LoginParams());
        // An empty focus-background path for the add-account link must not stop the link being
        // built. The check below looks only at its label.
        AuthLoginWithHistoryLayoutConfig.getInstance().addNewAccount.bgFocusPath = "";
        open();
        List<String> texts = new ArrayList<String>();
        // Collects the text of every TextView in the window, because the link is found by its
        // label alone.
        for (TextView v : find(activity.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
            texts.add(v.getText().toString());
        }
        assertTrue(texts.toString(), texts.contains("添加账号"));
    }

    @Test
    public void withoutHistoryTheScreenAddsAnAccountOnceTheProviderSignsIn() throws Exception {
        BaseLoginController ctrl = open();
        // With no stored 701 accounts the no-history layout is shown. first() throws if it is
        // absent.
        first(AuthLoginNoHistoryLayout.class);
        // With a null uid and name, the provider stub has nobody signed in, so authorization is
        // refused.
        ThirdPartyServices.signInAtProvider("4399", null, null);
        assertNull("the provider refuses: nobody signed in", enter());
        assertEquals("第三方账号授权失败", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
        // A refusal only shows a toast. No result reaches the game, and the screen stays open for
        // a retry.
        assertTrue("the screen stays", ctrl.isWidgetShown());

        // The retry on the same screen succeeds and stores exactly one account, under the
        // provider's user name.
        ThirdPartyServices.signInAtProvider("4399", "u9", "newbie");
        assertEquals("4399:u9", enter());
        assertEquals("newbie", stored().get(0).name);
        assertEquals(1, stored().size());
    }
}
