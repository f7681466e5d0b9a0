/*
 * Robolectric tests for message polling and display templates, run against a stub server started
 * for each test. The first test configures the remote message-type list and queues two messages on
 * the stub. It then polls with the network removed and checks four things: the parsed records in
 * the shared MessageStore, the notice-table row, the stat cache entry and the bubble broadcast. It
 * also checks that a second poll adds nothing. The second test registers three templates and
 * checks lookup by name and listing by type through DisplayModeMgr. setUp opens the session and
 * sets the appId that the source assertions depend on.
 */
package cn.uc.gamesdk.core.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;

import cn.uc.gamesdk.TestSdk;
import cn.uc.gamesdk.core.q.display.DisplayModeMgr;
import cn.uc.gamesdk.core.q.display.MessageStore;
import cn.uc.gamesdk.core.server.ConfigStore;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.config.RemoteConfig;
import cn.uc.gamesdk.lib.db.AccountDb;
import cn.uc.gamesdk.lib.log.StatCache;
import cn.uc.gamesdk.lib.log.StatConst;
import cn.uc.gamesdk.lib.model.notice.NoticeRecord;
import cn.uc.gamesdk.lib.net.ApiResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.MessageServices;
import stubserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class MessageCtrlTest {

    /**
     * Started fresh in setUp and stopped in tearDown; each test fills it through setConfig and
     * MessageServices.
     */
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSdk.start();
        // User 1001 is the same id the messages are queued for below, so polls for this session
        // return them.
        GameConfig.sid = server.openSession(1001, "player").sid;
        // The second message's expected source, 55, is this appId.
        GameConfig.appId = 55;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Keeps store order and filters by msgId prefix, so assertions see only p1 and p2 and can
     * index them in the order queued.
     */
    private static List<NoticeRecord> queued(String prefix) {
        List<NoticeRecord> out = new ArrayList<NoticeRecord>();
        for (NoticeRecord r : MessageStore.getInstance().getRecords()) {
            if (r.getMsgId().startsWith(prefix)) {
                out.add(r);
            }
        }
        return out;
    }

    @Test
    public void polledMessagesAreParsedSavedQueuedAndReported() throws Exception {
        server.setConfig("msgIdList", "[7]");
        // The new msgIdList value is reloaded before fetchMessages runs, so the poll sees it.
        RemoteConfig.getInstance().reload();
        MessageServices.addMessage(server, 1001, new JSONObject("{\"msgId\":\"p1\",\"msgType\":7,"
                + "\"content\":\"活动开始\",\"template\":\"t0\",\"displayScene\":1,\"business\":\"gift\"}"));
        MessageServices.addMessage(server, 1001, new JSONObject("{\"msgId\":\"p2\",\"msgType\":100,"
                + "\"content\":\"维护通知\",\"displayScene\":2}"));
        // Offline: a type-100 message is given display scene 301.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The 301 assertion on p2 depends on clearing the active network here; p1 keeps its sent
        // scene 1.
        shadowOf(cm).setActiveNetworkInfo(null);

        MessageCtrl.fetchMessages("msg.user.poll", "core_4.3.4");
        List<NoticeRecord> got = queued("p");
        assertEquals(2, got.size());
        NoticeRecord first = got.get(0);
        assertEquals("活动开始", first.getContent());
        assertEquals(7, first.getMsgType());
        // p1 is expected with source 0, while p2 below gets 55, the appId from setUp.
        assertEquals(0, first.getSource());
        assertEquals("t0", first.getTemplate());
        assertEquals(1, first.getDisplayScene());
        assertEquals(55, got.get(1).getSource());
        assertEquals(301, got.get(1).getDisplayScene());
        // p2 must also be persisted as a row in the notice table, not only queued in memory.
        Cursor c = AccountDb.query("notice", "msg_id = ?", new String[] {"p2"}, null);
        assertTrue(c.moveToFirst());
        c.close();
        // The stat cache must hold a backquote-separated event entry that carries p1's type 7 and
        // its msgId.
        assertTrue(StatCache.get(StatConst.EVENT).contains("400001`7`0`msgId=p1"));
        // The broadcast is read only after posted work has run; only the first broadcast intent is
        // checked.
        TestSdk.idle();
        Intent bubble = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("uc.bubble.update.action", bubble.getAction());
        assertEquals("gift", bubble.getStringExtra("business"));
        assertEquals("p1", bubble.getStringExtra("msgId"));

        // The returned svrParam is sent back: the next poll has nothing new.
        MessageCtrl.fetchMessages("msg.user.poll", "core_4.3.4");
        // Still two records, so the repeated poll added no duplicates.
        assertEquals(2, queued("p").size());
        // A code-1 response with an empty msgs array yields null rather than an empty list.
        assertNull(MessageCtrl.getMessages(ApiResult.fromMessage("{\"code\":1,\"msg\":\"\",\"data\":{\"msgs\":[]}}"), 0));
    }

    @Test
    public void missingTemplateIsFetchedStoredAndListedByType() throws Exception {
        // Three templates, two of them of type "0", so listing type "0" must give exactly popup
        // and toast.
        MessageServices.addTemplate(server, new JSONObject("{\"templ_name\":\"banner\",\"type\":\"1\"}"));
        MessageServices.addTemplate(server, new JSONObject("{\"templ_name\":\"popup\",\"type\":\"0\"}"));
        MessageServices.addTemplate(server, new JSONObject("{\"templ_name\":\"toast\",\"type\":\"0\"}"));
        DisplayModeMgr mgr = DisplayModeMgr.getInstance();
        // banner has not been looked up before this call, which must return a mode for it.
        assertNotNull(mgr.getDisplayMode(true, "banner"));
        List<String> names = mgr.getTemplateNames("0");
        assertEquals(2, names.size());
        assertTrue(names.contains("popup") && names.contains("toast"));
        // The stored display_mode.config must keep an etag field.
        assertTrue(ConfigStore.getInstance().readConfig("display_mode.config").contains("\"etag\""));
        // An unknown name yields null, and the repeated listing shows that the failed lookup left
        // type "0" at two names.
        assertNull(mgr.getDisplayMode(true, "unknown"));
        assertEquals(2, mgr.getTemplateNames("0").size());
    }
}
