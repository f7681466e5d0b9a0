/*
 * Checks the SDK menu. SdkMenuViewCtrl builds one MenuItemView per configured business, found by
 * its business tag, and a child tagged MenuView.RED_DOT shows unread messages. Messages come from
 * the message poll, and MenuMsgDisplayCtrl keeps read state and per-business counts. setUp opens a
 * logged-in session and records the business of each clicked cell. tearDown unregisters the
 * controller's broadcast receiver before stopping the server.
 */
package cn.uc.gamesdk.core.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.uc.gamesdk.TestSdk;
import cn.uc.gamesdk.core.account.LoginController;
import cn.uc.gamesdk.core.message.MessageCtrl;
import cn.uc.gamesdk.core.message.MsgCtrlBase;
import cn.uc.gamesdk.core.session.SessionManager;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.menu.MenuItemInfo;
import cn.uc.gamesdk.lib.session.ParamUtils;
import stubserver.MessageServices;
import stubserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class MenuTipsTest {

    private SdkServer server;
    private SdkMenuViewCtrl ctrl;
    private final List<String> clicked = new ArrayList<String>();
    /**
     * Incremented for each added message, so ids "m1", "m2"… stay unique within a test.
     */
    private int msgId;

    @Before
    public void setUp() throws Exception {
        server = TestSdk.start();
        SdkServer.Session s = server.openSession(7001, "menuUser");
        GameConfig.sid = s.sid;
        GameConfig.ucid = s.ucid;
        GameConfig.loggedIn = true;
        GameConfig.appId = 1;
        ParamUtils.saveSvrParam("");
        // The click listener reads the MenuItemInfo stored as the clicked view's tag.
        ctrl = new SdkMenuViewCtrl(GameConfig.context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked.add(((MenuItemInfo) v.getTag()).getAction().getBusiness());
            }
        });
        MenuMsgDisplayCtrl.markBusinessRead("");
        TestSdk.idle();
    }

    @After
    public void tearDown() {
        ctrl.unregisterBroadcast();
        server.stop();
    }

    private MenuItemView cell(String business) {
        return (MenuItemView) ctrl.findViewByTag(ctrl.getMenuView(), business);
    }

    /**
     * Returns the visibility of the cell's red dot: View.VISIBLE or View.GONE.
     */
    private int dot(String business) {
        return cell(business).findViewWithTag(MenuView.RED_DOT).getVisibility();
    }

    /** The message poll brings new messages of these businesses. */
    private void poll(String... businesses) throws Exception {
        for (String b : businesses) {
            MessageServices.addMessage(server, GameConfig.ucid, new JSONObject()
                    .put("msgId", "m" + (++msgId)).put("business", b).put("content", "新消息 " + b));
        }
        // Fetches through the poll service, then idles so the resulting UI updates are applied
        // before dots are checked.
        MessageCtrl.fetchMessages(MsgCtrlBase.POLL_SERVICE, "core_4.3.4");
        TestSdk.idle();
    }

    @Test
    public void menuShowsOneCellPerConfiguredBusinessAndReportsClicks() {
        String[] businesses = {"account", "gift", "forum", "service"};
        String[] titles = {"账号", "礼包", "论坛", "客服"};
        assertEquals(4, ctrl.getMenuView().getChildCount());
        for (int i = 0; i < businesses.length; i++) {
            MenuItemView item = cell(businesses[i]);
            assertEquals(titles[i], item.getTextView().getText().toString());
            assertNotNull(item.getIconView().getDrawable());
            assertEquals(View.GONE, dot(businesses[i]));
        }
        cell("gift").performClick();
        assertEquals("gift", clicked.get(0));
    }

    @Test
    public void newMessageShowsDotsUpToTheParentUntilEveryChildIsRead() throws Exception {
        // "gift_new" and "gift_vip" light the "gift" cell's dot. It stays on after one is read and
        // goes off only when both are.
        poll("gift_new", "gift_vip");
        assertEquals(View.VISIBLE, dot("gift"));
        assertEquals(View.GONE, dot("forum"));

        MenuMsgDisplayCtrl.markBusinessRead("gift_new");
        TestSdk.idle();
        assertEquals(View.VISIBLE, dot("gift"));

        MenuMsgDisplayCtrl.markBusinessRead("gift_vip");
        TestSdk.idle();
        assertEquals(View.GONE, dot("gift"));
    }

    @Test
    public void badgeCountsTheBusinessUnreadMessages() throws Exception {
        // Two forum messages and one gift message: the forum badge shows "2", and marking forum
        // read zeroes only forum.
        poll("forum", "forum", "gift");
        assertEquals(2, MenuMsgDisplayCtrl.getNotificationNumber("forum"));
        assertEquals("2", ((android.widget.TextView) cell("forum").findViewWithTag(MenuView.RED_DOT)).getText().toString());

        MenuMsgDisplayCtrl.markBusinessRead("forum");
        TestSdk.idle();
        assertEquals(0, MenuMsgDisplayCtrl.getNotificationNumber("forum"));
        assertEquals(1, MenuMsgDisplayCtrl.getNotificationNumber("gift"));

        SessionManager.onLogin(); // a new login: the poll delivers the same messages again
        // No new messages are added; the fetch only redelivers existing ones.
        poll();
        assertEquals("read messages stay read", 0, MenuMsgDisplayCtrl.getNotificationNumber("forum"));
        assertEquals(1, MenuMsgDisplayCtrl.getNotificationNumber("gift"));
    }

    @Test
    public void logoutClearsEveryTip() throws Exception {
        poll("forum", "gift_new");
        assertEquals(View.VISIBLE, dot("forum"));
        // Login display on and no service ticket before cancelling login. Every dot is then
        // expected to clear, including the gift dot lit by "gift_new".
        GameConfig.displayLogin = true;
        GameConfig.hasServiceTicket = false;

        LoginController.cancelLogin(false);
        TestSdk.idle();

        assertEquals(View.GONE, dot("forum"));
        assertEquals(View.GONE, dot("gift"));
    }
}
