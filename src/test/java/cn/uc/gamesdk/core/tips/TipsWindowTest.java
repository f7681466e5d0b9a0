/*
 * Checks that TipsWindow attaches a view over the activity at the front and moves to a newly
 * started activity. It must keep showing when an activity-changed broadcast finds no activity, and
 * it detaches its view on hide and destroy. The owning activity is read from a private field by
 * reflection. Each test calls TestSdk.idle so that queued broadcasts and posts are handled before
 * it asserts.
 */
package cn.uc.gamesdk.core.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import cn.uc.gamesdk.TestSdk;
import cn.uc.gamesdk.core.view.ActivityTracker;
import cn.uc.gamesdk.lib.common.GameConfig;

@RunWith(RobolectricTestRunner.class)
public class TipsWindowTest {

    private Activity first;

    @Before
    public void setUp() throws Exception {
        // The stub server is started and stopped at once, only for the setup that TestSdk.start
        // performs; no test here talks to a server.
        TestSdk.start().stop();
        // The tracker is obtained before the first activity is built, so it already exists when
        // that activity comes up.
        ActivityTracker.getInstance();
        first = Robolectric.buildActivity(Activity.class).setup().get();
        TestSdk.idle();
    }

    /**
     * Reads TipsWindow's private activity field, the activity the strip is currently attached to,
     * because there is no public accessor for it.
     */
    private static Activity owner(TipsWindow w) throws Exception {
        Field f = TipsWindow.class.getDeclaredField("activity");
        f.setAccessible(true);
        return (Activity) f.get(w);
    }

    @Test
    public void stripShowsOverTheFrontActivityFollowsItAndHides() throws Exception {
        TipsWindow tips = new TipsWindow();
        assertSame(first, owner(tips));
        TextView tip = new TextView(first);
        assertTrue(tips.show(tip));
        assertTrue(tips.isShowing());
        assertNotNull(tip.getParent());

        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        TestSdk.idle();
        assertSame("follows the activity that comes to the front", second.get(), owner(tips));
        assertTrue(tips.isShowing());
        assertNotNull(tip.getParent());

        tips.hide();
        assertFalse(tips.isShowing());
        assertNull(tip.getParent());
        tips.destroy();
    }

    @Test
    public void aChangeThatLeavesNoActivityKeepsTheTip() {
        TipsWindow tips = new TipsWindow();
        assertTrue(tips.show(new TextView(first)));
        // a change's broadcast arrives after every activity has finished
        for (Activity a; (a = ActivityTracker.getInstance().getCurrentActivity()) != null; ) {
            a.finish();
        }
        // The change broadcast is sent by hand and limited to this package, after the loop above
        // has finished every tracked activity; the tip must stay showing rather than be dropped
        // for lack of an owner.
        first.sendBroadcast(new Intent(ActivityTracker.ACTION_ACTIVITY_CHANGED).setPackage(first.getPackageName()));
        TestSdk.idle();
        assertTrue(tips.isShowing());
        tips.destroy();
    }

    @Test
    public void contextConstructorSurvivesAnActivityChangeAndADifferentAppContext() throws Exception {
        // Built from the application context instead of an activity, the window must still keep
        // showing after another activity comes to the front.
        TipsWindow tips = new TipsWindow(RuntimeEnvironment.getApplication());
        assertTrue(tips.show(new TextView(first)));
        Robolectric.buildActivity(Activity.class).setup();
        TestSdk.idle();
        assertTrue(tips.isShowing());
        // GameConfig.context is pointed at a different context before destroy, and destroy must
        // still take the view down.
        GameConfig.context = first;
        tips.destroy();
        assertFalse(tips.isShowing());
    }

    @Test
    public void anActivityContextGetsAnApplicationWindow() {
        TipsWindow tips = new TipsWindow(first);
        // An activity context must give layout params of type TYPE_APPLICATION, and showing must
        // still succeed with them.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, tips.getLayoutParams().type);
        assertTrue(tips.show(new TextView(first)));
        tips.hide();
    }
}
