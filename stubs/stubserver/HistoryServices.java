/*
 * Stand-in for the SDK server's login-history service, which can't be had here.
 * ucid.user.ucidHistory answers the accounts the signed-in user has logged in with (newest last),
 * as {"uids": [{"ucid": account, "password": stored credential, "loginTime": ms}, ...]}.
 * The history is kept per user in memory; recordLogin adds what a login (on any device, with any
 * account of the user) leaves on the server.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class HistoryServices {

    private static final Map<SdkServer, Map<Integer, List<JSONObject>>> histories =
            new WeakHashMap<SdkServer, Map<Integer, List<JSONObject>>>();

    private HistoryServices() {
    }

    static void register(SdkServer server) {
        server.register("ucid.user.ucidHistory", call -> {
            SdkServer.Session s = server.requireSession(call);
            synchronized (histories) {
                return new JSONObject().put("uids", new JSONArray(history(server, s.ucid)));
            }
        });
    }

    /** A login of the user ucid with account; password is the credential the server keeps for it ("" = none). */
    public static void recordLogin(SdkServer server, int ucid, String account, String password) {
        synchronized (histories) {
            List<JSONObject> list = history(server, ucid);
            list.remove(find(list, account));
            try {
                list.add(entry(account, password, System.currentTimeMillis()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static List<JSONObject> history(SdkServer server, int ucid) {
        Map<Integer, List<JSONObject>> byUser = histories.get(server);
        if (byUser == null) {
            byUser = new HashMap<Integer, List<JSONObject>>();
            histories.put(server, byUser);
        }
        List<JSONObject> list = byUser.get(ucid);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            byUser.put(ucid, list);
        }
        return list;
    }

    private static JSONObject find(List<JSONObject> list, String account) {
        for (JSONObject e : list) {
            if (e.optString("ucid").equals(account)) {
                return e;
            }
        }
        return null;
    }

    private static JSONObject entry(String account, String password, long loginTime) throws JSONException {
        return new JSONObject().put("ucid", account).put("password", password).put("loginTime", loginTime);
    }
}
