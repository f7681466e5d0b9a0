import stubserver.SdkServer;

/** The example game's part in the Screen jobs. */
final class ScreenScenes {

    private ScreenScenes() {
    }

    static void run(ExampleGame game, SdkServer server) throws Exception {
    }
}
