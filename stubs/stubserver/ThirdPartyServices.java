/* Stand-in for the SDK's server: the ThirdParty services (see SdkServer). */
package stubserver;

final class ThirdPartyServices {

    private ThirdPartyServices() {
    }

    static void register(SdkServer server) {
    }
}
