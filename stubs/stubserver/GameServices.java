/* Stand-in for the SDK's server: the Game services (see SdkServer). */
package stubserver;

final class GameServices {

    private GameServices() {
    }

    static void register(SdkServer server) {
    }
}
