/* Stand-in for the SDK's server: the Message services (see SdkServer). */
package stubserver;

final class MessageServices {

    private MessageServices() {
    }

    static void register(SdkServer server) {
    }
}
