import stubserver.SdkServer;

/** The example game's part in the Download jobs. */
final class DownloadScenes {

    private DownloadScenes() {
    }

    static void run(ExampleGame game, SdkServer server) throws Exception {
    }
}
