/* Stand-in for the SDK's server: the Pay services (see SdkServer). */
package stubserver;

final class PayServices {

    private PayServices() {
    }

    static void register(SdkServer server) {
    }
}
