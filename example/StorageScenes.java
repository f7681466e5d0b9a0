import stubserver.SdkServer;

/** The example game's part in the Storage jobs. */
final class StorageScenes {

    private StorageScenes() {
    }

    static void run(ExampleGame game, SdkServer server) throws Exception {
    }
}
