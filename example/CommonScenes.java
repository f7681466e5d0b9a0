import stubserver.SdkServer;

/** The example game's part in the Common jobs. */
final class CommonScenes {

    private CommonScenes() {
    }

    static void run(ExampleGame game, SdkServer server) throws Exception {
    }
}
