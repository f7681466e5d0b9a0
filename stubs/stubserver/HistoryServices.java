/* Stand-in for the SDK's server: the History services (see SdkServer). */
package stubserver;

final class HistoryServices {

    private HistoryServices() {
    }

    static void register(SdkServer server) {
    }
}
