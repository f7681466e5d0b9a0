import stubserver.SdkServer;

/** The example game's part in the Server jobs. */
final class ServerScenes {

    private ServerScenes() {
    }

    static void run(ExampleGame game, SdkServer server) throws Exception {
    }
}
