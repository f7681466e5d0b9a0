import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import cn.uc.gamesdk.core.account.LoginFacade;
import cn.uc.gamesdk.core.account.widget.BaseWidgetCtrl;
import cn.uc.gamesdk.core.account.widget.controller.LoginViewCtrl;
import cn.uc.gamesdk.ui.login.BaseLoginView;
import stubserver.AccountServices;
import stubserver.SdkServer;

/**
 * Starts the example game under Robolectric, the host here, against the local stand-in server: the
 * game calls login(), a player signs in on the screen that opens, and the game prints what it
 * receives.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void play() throws Exception {
        SdkServer server = SdkServer.start();
        try {
            int ucid = AccountServices.addAccount(server, "player1", "secret1");
            ExampleGame.print("the server has account player1, ucid " + ucid);
            // Must be set before buildActivity, because ExampleGame.onCreate reads it.
            ExampleGame.server = server;
            ExampleGame game = Robolectric.buildActivity(ExampleGame.class).setup().get();

            LoginFacade.login();
            // Assumes login() asked for a container. startRequestedContainer returns null when it
            // did not.
            Activity container = game.startRequestedContainer().get();
            // a first login on a device without SMS: the account screen (type 60)
            LoginViewCtrl ctrl = (LoginViewCtrl) BaseWidgetCtrl.getController(60, container);
            BaseLoginView screen = ctrl.getLoginView();
            ArrayList<View> buttons = new ArrayList<View>();
            screen.findViewsWithText(buttons, "进入游戏", View.FIND_VIEWS_WITH_TEXT);
            ExampleGame.print("the player types player1 / secret1 and taps 进入游戏");
            screen.accountField.inputEditText.setText("player1");
            screen.smsCodeField.inputEditText.setText("secret1");
            buttons.get(0).performClick();
            // The login finishes off the main thread. Polls up to 200 × 50 ms = 10 s, idling the
            // main looper so posted results are delivered.
            for (int i = 0; i < 200 && ctrl.isWidgetShown(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            ExampleGame.print("login screen closed: " + !ctrl.isWidgetShown());
        } finally {
            // Stops the server even when a step above throws.
            server.stop();
        }
    }
}
