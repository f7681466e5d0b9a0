import stubserver.SdkServer;

/** The example game's part in the Login jobs. */
final class LoginScenes {

    private LoginScenes() {
    }

    static void run(ExampleGame game, SdkServer server) throws Exception {
    }
}
