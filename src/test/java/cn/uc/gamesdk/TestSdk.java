package cn.uc.gamesdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.net.UrlBuilder;
import stubserver.SdkServer;

/** Shared test setup: the game's part of GameConfig and the stand-in server. */
public final class TestSdk {

    private TestSdk() {
    }

    /** Sets GameConfig for the test app, starts the stand-in server and points the client at it. */
    public static SdkServer start() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        GameConfig.application = app;
        GameConfig.context = app;
        // The handler is bound to the main looper, so work posted to it runs only when idle()
        // drains that looper.
        GameConfig.mainHandler = new Handler(Looper.getMainLooper());
        SdkServer server = SdkServer.start();
        // The client's "sdk" host resolves to this run's server URL, so it must be set before any
        // request is made.
        UrlBuilder.setHost("sdk", server.url());
        return server;
    }

    /** Runs what is posted to the main thread. */
    public static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
