import stubserver.SdkServer;

/** The example game's part in the Account jobs. */
final class AccountScenes {

    private AccountScenes() {
    }

    static void run(ExampleGame game, SdkServer server) throws Exception {
    }
}
