/* Stand-in for the SDK's server: the Notice services (see SdkServer). */
package stubserver;

final class NoticeServices {

    private NoticeServices() {
    }

    static void register(SdkServer server) {
    }
}
