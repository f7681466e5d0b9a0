import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import cn.uc.gamesdk.SdkActivity;
import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.net.UrlBuilder;
import stubserver.AccountServices;
import stubserver.SdkServer;

/** The example game: one activity that does the game's part and calls the SDK's entry points. */
public class ExampleGame extends Activity {

    /** The stand-in server, set before the game starts; it also plays the game's own server. */
    static SdkServer server;

    static void print(String line) {
        System.out.println("[game] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameConfig.application = getApplication();
        GameConfig.context = getApplicationContext();
        // The SDK posts to this handler, so its work runs on the main looper.
        GameConfig.mainHandler = new Handler(Looper.getMainLooper());
        // server must be set before this activity is created, or this line fails with a
        // NullPointerException.
        UrlBuilder.setHost("sdk", server.url());
        CoreDispatcher.getInstance().setSdkCallbackListener(new SdkCallbackListener<Object, Bundle>() {
            @Override
            public Object callback(int event, Bundle data) {
                return onSdkEvent(event, data);
            }
        });
    }

    /**
     * Event 0 starts the SDK container and event 1 answers a game-account login. Any other event
     * is printed, and null is returned.
     */
    private Object onSdkEvent(int event, Bundle data) {
        switch (event) {
        case 0:
            // The SDK asks for its container activity.
            Intent intent = data.getParcelable("intent");
            // Points the SDK's intent at SdkActivity in this app before it is started.
            intent.setClass(this, SdkActivity.class);
            print("SDK asks to start its container: " + intent.getBundleExtra("data"));
            startActivity(intent);
            return null;
        case 1:
            // The game's own account login: any account with a password passes.
            String account = data.getString("gameAccount");
            // A missing password is read as empty, so the login is refused.
            boolean ok = account != null && data.getString("password", "").length() > 0;
            Bundle result = new Bundle();
            result.putInt("loginResult", ok ? 0 : -1);
            // A refused login still gets a sid, but it is the empty string.
            result.putString("sid", ok ? AccountServices.gameSid(server, account) : "");
            print("game-account login " + account + ": " + (ok ? "ok" : "refused"));
            return result;
        default:
            print("SDK event " + event + ": " + data);
            return null;
        }
    }

    /**
     * Robolectric, the host here, starts the container the game was asked for (null if none was asked
     * for) and runs what the SDK posted; the controller drives its life-cycle.
     */
    ActivityController<SdkActivity> startRequestedContainer() {
        // Runs the SDK's posted start request first, so the started intent can be read.
        ShadowLooper.idleMainLooper();
        Intent intent = Shadows.shadowOf(this).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        ActivityController<SdkActivity> controller = Robolectric.buildActivity(SdkActivity.class, intent).setup();
        // Runs what the container posted while it was being set up.
        ShadowLooper.idleMainLooper();
        return controller;
    }
}
