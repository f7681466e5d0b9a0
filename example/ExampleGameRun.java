import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.uc.gamesdk.core.account.thirdparty.aliyun.YunOsAccountApp;
import stubserver.SdkServer;

/** Starts the example game under Robolectric, the host here, against the local stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = YunOsAccountApp.class)
public class ExampleGameRun {

    @Test
    public void play() throws Exception {
        SdkServer server = SdkServer.start();
        try {
            ExampleGame.server = server;
            ExampleGame game = Robolectric.buildActivity(ExampleGame.class).setup().get();
            CommonScenes.run(game, server);
            ServerScenes.run(game, server);
            StorageScenes.run(game, server);
            AccountScenes.run(game, server);
            LoginScenes.run(game, server);
            ScreenScenes.run(game, server);
            ThirdPartyScenes.run(game, server);
            DownloadScenes.run(game, server);
        } finally {
            server.stop();
        }
    }
}
