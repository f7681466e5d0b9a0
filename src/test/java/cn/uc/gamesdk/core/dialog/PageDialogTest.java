/*
 * Checks PageDialog as a stack of pages. showUrl pushes a RemoteNoticeElement that loads the URL
 * in the dialog's web view, and switchView pushes any view. Back pops to the previous page and
 * dismisses the dialog once nothing lies below. A view set with setFallbackView is where
 * handleBack goes before closing. showBusiness looks a business name up in the remote business_map
 * config and loads its URL with a from=sdk_action parameter. Each test builds a fresh activity and
 * a dialog owned by it.
 */
package cn.uc.gamesdk.core.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.uc.gamesdk.TestSdk;
import cn.uc.gamesdk.core.advert.element.RemoteNoticeElement;
import cn.uc.gamesdk.lib.config.RemoteConfig;
import stubserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PageDialogTest {

    private SdkServer server;
    private PageDialog dialog;

    @Before
    public void setUp() throws Exception {
        server = TestSdk.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new PageDialog(activity);
        assertSame(activity, dialog.getOwnerActivity());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pagesArePushedAndBackReturnsThenCloses() {
        // The URL page is pushed before show(), and the web view has already been asked to load
        // it.
        dialog.showUrl("http://127.0.0.1/notice");
        dialog.show();
        assertTrue(dialog.getCurrentView() instanceof RemoteNoticeElement);
        assertEquals("http://127.0.0.1/notice", shadowOf(dialog.getWebView()).getLastLoadedUrl());
        TextView second = new TextView(dialog.getContext());
        dialog.switchView(second);
        assertSame(second, dialog.getCurrentView());

        // The first back pops the TextView and leaves the dialog showing on the notice page. The
        // second back has nothing below the notice, so it dismisses.
        dialog.onBackPressed();
        assertTrue(dialog.getCurrentView() instanceof RemoteNoticeElement);
        assertTrue(dialog.isShowing());
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void handleBackGoesToTheFallbackThenCloses() {
        TextView fallback = new TextView(dialog.getContext());
        dialog.setFallbackView(fallback);
        dialog.showUrl("http://127.0.0.1/notice");
        dialog.show();
        // With a fallback set, handleBack from the notice page switches to the fallback instead of
        // closing, and handleBack from the fallback closes.
        dialog.handleBack();
        assertSame(fallback, dialog.getCurrentView());
        dialog.handleBack();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backOnTheFallbackWithNothingBehindItCloses() {
        TextView fallback = new TextView(dialog.getContext());
        dialog.setFallbackView(fallback);
        // The fallback is the only page here, so back from it closes the dialog instead of
        // returning to itself.
        dialog.switchView(fallback);
        dialog.show();
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void businessPagesGetTheStatParameterAndAnUnknownBusinessShowsNothing() throws Exception {
        // business_map holds only "gift", and reload makes it visible to the dialog. An unknown
        // "lottery" pushes no view, and because the gift URL already has "?v=2" the parameter is
        // joined with "&".
        server.setConfig("business_map", new JSONObject().put("gift", "http://127.0.0.1/gift?v=2").toString());
        RemoteConfig.getInstance().reload();
        dialog.showBusiness("lottery");
        assertNull(dialog.getCurrentView());
        dialog.showBusiness("gift");
        assertEquals("http://127.0.0.1/gift?v=2&from=sdk_action", shadowOf(dialog.getWebView()).getLastLoadedUrl());
    }
}
