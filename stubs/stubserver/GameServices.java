/*
 * Stand-in for the SDK's server: the generic services (see SdkServer): the RSA key service, the
 * config the client reads, and the game data upload (kept in memory).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GameServices {

    private static final Map<SdkServer, List<JSONObject>> gameData =
            new java.util.WeakHashMap<SdkServer, List<JSONObject>>();

    private GameServices() {
    }

    static void register(final SdkServer server) {
        final List<JSONObject> kept = new CopyOnWriteArrayList<JSONObject>();
        synchronized (gameData) {
            gameData.put(server, kept);
        }
        server.register("sys.rsa.key", call -> new JSONObject().put("key", server.publicKey()));
        server.register("sys.config.get", call -> {
            JSONObject config = new JSONObject();
            for (Map.Entry<String, String> e : server.config().entrySet()) {
                config.put(e.getKey(), e.getValue());
            }
            return new JSONObject().put("config", config);
        });
        // Game data needs a live session; each item is kept with the account it came from.
        server.register("gather.game.gameData", call -> {
            SdkServer.Session s = server.requireSession(call);
            JSONArray items = call.data.optJSONArray("data");
            if (items == null || items.length() == 0) {
                throw new SdkServer.Fault(10, "data为空");
            }
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                kept.add(new JSONObject().put("account", s.account).put("category", item.optString("category"))
                        .put("content", item.opt("content")));
            }
            return new JSONObject().put("count", kept.size());
        });
    }

    /** The game data the server has received, oldest first. */
    public static List<JSONObject> gameData(SdkServer server) {
        synchronized (gameData) {
            return gameData.get(server);
        }
    }
}
