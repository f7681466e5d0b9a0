import stubserver.SdkServer;

/** The example game's part in the ThirdParty jobs. */
final class ThirdPartyScenes {

    private ThirdPartyScenes() {
    }

    static void run(ExampleGame game, SdkServer server) throws Exception {
    }
}
