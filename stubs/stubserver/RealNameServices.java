/* Stand-in for the SDK's server: the RealName services (see SdkServer). */
package stubserver;

final class RealNameServices {

    private RealNameServices() {
    }

    static void register(SdkServer server) {
    }
}
