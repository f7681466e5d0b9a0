/* Stand-in for the SDK's server: the Account services (see SdkServer). */
package stubserver;

final class AccountServices {

    private AccountServices() {
    }

    static void register(SdkServer server) {
    }
}
