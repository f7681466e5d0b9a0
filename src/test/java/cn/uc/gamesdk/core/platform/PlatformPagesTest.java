/*
 * Robolectric tests for opening SDK platform pages and for the orientation config. setUp uses the
 * business_map remote config to point four business ids at pages on the stub server. It also
 * resets the static flags the tests change and captures container intents from the dispatcher.
 * loadedUrl starts a captured container as SdkActivity and reads the last URL loaded into its
 * WebView. Tests compare that URL with one built from base, the title and params, check toasts
 * when a page is refused, and check the listener for business init. The orientation test creates
 * and deletes OrientCtrl's saved white-list file, whose path it reads by reflection.
 */
package cn.uc.gamesdk.core.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import cn.uc.gamesdk.SdkActivity;
import cn.uc.gamesdk.TestSdk;
import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.server.OrientCtrl;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.config.RemoteConfig;
import stubserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PlatformPagesTest {

    private SdkServer server;
    /**
     * Prefix of every mapped page; user_center maps to server.url() + "/pages/user_center".
     */
    private String base;
    /**
     * Last container intent requested with event 0. loadedUrl clears it after starting it, so a
     * later call with no new request inspects the activity already running.
     */
    private Intent started;

    @Before
    public void setUp() throws Exception {
        server = TestSdk.start();
        base = server.url() + "/pages/";
        JSONObject map = new JSONObject();
        // Each id maps to base plus the id itself.
        for (String id : new String[] {"user_center", "user", "gift", "forum"}) {
            map.put(id, base + id);
        }
        server.setConfig("business_map", map.toString());
        RemoteConfig.getInstance().reload();
        CoreDispatcher.getInstance().setSdkCallbackListener(new SdkCallbackListener<Object, Bundle>() {
            @Override
            public Object callback(int event, Bundle data) {
                if (event == 0) {
                    started = data.getParcelable("intent");
                }
                return null;
            }
        });
        // These statics persist across tests in one process, so each is reset to its default here.
        GameConfig.useActivationPage = false;
        GameConfig.directBusinessAccess = false;
        PlatformCtrl.loginRequest = null;
        OrientCtrl.inWhiteList = false;
        OrientCtrl.unifiedLandsType = -1;
    }

    @After
    public void tearDown() {
        SdkViewCtrl.getInstance().finish(false);
        server.stop();
    }

    /** The URL the container's page loaded; the container is started as the game would. */
    private String loadedUrl() {
        TestSdk.idle();
        // A new activity is built only for a fresh request; otherwise the current SdkViewCtrl
        // activity is inspected as it is.
        if (started != null) {
            started.setClass(RuntimeEnvironment.getApplication(), SdkActivity.class);
            Robolectric.buildActivity(SdkActivity.class, started).setup();
            started = null;
            TestSdk.idle();
        }
        Activity a = SdkViewCtrl.getInstance().getActivity();
        // Null when there is no activity or no WebView, so the caller gets null instead of an
        // exception.
        WebView web = a == null ? null : find(a.getWindow().getDecorView());
        return web == null ? null : shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void userCenterOpensThroughTheActivationPageWhenListedAndEnabled() throws Exception {
        // With the activation page on, the user center opens through the user page. The title and
        // redirectUrl are URL-encoded, from=userCenter is added, and the fragment names the
        // activation route.
        GameConfig.useActivationPage = true;
        PlatformCtrl.openUserCenter("我的");
        assertEquals(base + "user?title=" + URLEncoder.encode("我的") + "&redirectUrl="
                + URLEncoder.encode(base + "user_center") + "&from=userCenter#!user/regActivatePlf", loadedUrl());

        GameConfig.useActivationPage = false;
        PlatformCtrl.openUserCenter("我的");
        // With it off, user_center opens directly with from=userCenter as its only parameter.
        assertEquals(base + "user_center?from=userCenter", loadedUrl());
    }

    @Test
    public void businessPageOpensWithPageAndParamsOrAsksToLogInAgain() {
        // The params become the query and the page the fragment: forum with "id=7" and "topic"
        // gives forum?id=7#!topic.
        PlatformCtrl.openBusinessPage("forum", "topic", "id=7", "论坛");
        assertEquals(base + "forum?id=7#!topic", loadedUrl());

        // Without directBusinessAccess, gift is refused with the log-in-again toast, while forum
        // above opened.
        PlatformCtrl.openBusinessPage("gift", "list", "", "礼包");
        TestSdk.idle();
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());

        // Direct access lets gift open, and empty params leave no query, giving gift#!list.
        GameConfig.directBusinessAccess = true;
        PlatformCtrl.openBusinessPage("gift", "list", "", "礼包");
        assertEquals(base + "gift#!list", loadedUrl());

        // With the activation page on, the request is kept in loginRequest and the target URL goes
        // into redirectUrl. The empty title leaves "user?&redirectUrl=".
        GameConfig.useActivationPage = true;
        PlatformCtrl.openBusinessPage("gift", "list", "a=1", "");
        assertEquals("gift", PlatformCtrl.loginRequest.business);
        assertEquals(base + "user?&redirectUrl=" + URLEncoder.encode(base + "gift?a=1#!list") + "#!user/regActivatePlf",
                loadedUrl());
    }

    @Test
    public void initBusinessRegistersTheListenerAndAnswersWhetherTheBusinessExists() {
        final List<String> heard = new ArrayList<String>();
        UCCallbackListener<String> l = new UCCallbackListener<String>() {
            @Override
            public void callback(int statusCode, String data) {
                heard.add(statusCode + " " + data);
            }
        };
        // A known business returns true and does not call the listener.
        assertTrue(PlatformCtrl.initBusiness("gift", l));
        assertTrue(heard.isEmpty());
        // An unknown business returns false at once and, after posted work runs, reports -2 with a
        // message to the listener.
        assertFalse(PlatformCtrl.initBusiness("lottery", l));
        TestSdk.idle();
        assertEquals("[-2 业务功能不存在!]", heard.toString());
        // A null listener gives false even for a known business.
        assertFalse(PlatformCtrl.initBusiness("gift", null));
    }

    @Test
    public void orientConfigMarksWhitelistedGamesAndKeepsTheOthersConfig() throws Exception {
        // Deleting the saved file first makes the empty config fall back to the asset's list,
        // which includes game 100002.
        Field path = OrientCtrl.class.getDeclaredField("ORI_WHITE_LIST_FILE");
        path.setAccessible(true);
        File saved = new File((String) path.get(null));
        saved.delete();
        GameConfig.gameId = 100002;
        OrientCtrl.applyOrientConfig(new JSONObject("{}"));
        assertTrue("the asset's list", OrientCtrl.inWhiteList);

        GameConfig.gameId = 7;
        // The list [3,7] includes gameId 7 and is saved for later calls that carry no list.
        OrientCtrl.applyOrientConfig(new JSONObject("{\"orientWhiteList\":[3,7]}"));
        assertTrue(OrientCtrl.inWhiteList);
        // A config without a list reads the saved file, so game 7 stays listed.
        OrientCtrl.applyOrientConfig(new JSONObject("{}"));
        assertTrue("the saved list is read at the next start", OrientCtrl.inWhiteList);

        // A list without 7 clears the flag; unifiedLands -1 is kept as given, and forum's orient 1
        // resolves to portrait.
        OrientCtrl.applyOrientConfig(new JSONObject("{\"orientWhiteList\":[3],\"orientConfig\":{\"unifiedLands\":-1,"
                + "\"businessConfig\":[{\"business\":\"forum\",\"orient\":1}]}}"));
        assertFalse("a new list without the game", OrientCtrl.inWhiteList);
        assertEquals(-1, OrientCtrl.unifiedLandsType);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, PageNavigator.orientationOf("forum"));
        // With an empty list and unifiedLands 2, forum resolves to landscape.
        OrientCtrl.applyOrientConfig(new JSONObject("{\"orientWhiteList\":[],\"orientConfig\":{\"unifiedLands\":2}}"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, PageNavigator.orientationOf("forum"));

        // The container opened for forum must request that landscape orientation.
        PlatformCtrl.openBusinessPage("forum", "", "", "");
        loadedUrl();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, SdkViewCtrl.getInstance().getActivity().getRequestedOrientation());

        // A directory at the file's path cannot be read as the list, so loadLocalWhiteList returns
        // false; the last delete removes the directory for later runs.
        saved.delete();
        assertTrue(saved.mkdirs());
        assertFalse("an unreadable list counts as not listed", OrientCtrl.loadLocalWhiteList());
        saved.delete();
    }

    /**
     * Depth-first search for the first WebView under v, or null if there is none.
     */
    private static WebView find(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
