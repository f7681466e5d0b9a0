/*
 * Stand-in for the SDK's server: the notice services (see SdkServer). It keeps the login notices
 * (one per show time, served to the client in the "notice" config that ConfigFetcher reads) and the
 * notice messages of msg.notice.list, in memory.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class NoticeServices {

    /** Per server: the login notices by show time, the notice messages, and the msgIds each sid was sent. */
    private static final class State {
        final Map<String, JSONObject> loginNotices = new LinkedHashMap<String, JSONObject>();
        final List<JSONObject> messages = new ArrayList<JSONObject>();
        final Map<String, Set<String>> sent = new LinkedHashMap<String, Set<String>>();
    }

    private static final Map<SdkServer, State> states = new WeakHashMap<SdkServer, State>();

    private NoticeServices() {
    }

    private static State state(SdkServer server) {
        synchronized (states) {
            State s = states.get(server);
            if (s == null) {
                s = new State();
                states.put(server, s);
            }
            return s;
        }
    }

    static void register(final SdkServer server) {
        // Notices whose time window holds now. A sid, when sent, must be live; hasShow tells whether
        // this session was already sent the notice.
        server.register("msg.notice.list", call -> {
            String sid = call.data.optString("sid", "");
            if (sid.length() > 0) {
                server.requireSession(call);
            }
            State st = state(server);
            JSONArray msgs = new JSONArray();
            long now = System.currentTimeMillis();
            synchronized (st) {
                Set<String> sent = st.sent.get(sid);
                if (sent == null) {
                    sent = new HashSet<String>();
                    st.sent.put(sid, sent);
                }
                for (JSONObject m : st.messages) {
                    long start = m.optLong("startTime");
                    long end = m.optLong("endTime");
                    if ((start > 0 && start > now) || (end > 0 && end < now)) {
                        continue;
                    }
                    JSONObject out = new JSONObject(m.toString());
                    out.put("hasShow", sent.contains(m.getString("msgId")) ? 1 : 0);
                    out.put("hasRead", 0);
                    msgs.put(out);
                    sent.add(m.getString("msgId"));
                }
            }
            return new JSONObject().put("msgs", msgs);
        });
    }

    /**
     * Sets the login notice for a show time ("beforeLogin", "afterLogin"): a title and the notice's
     * elements (e.g. {"itemType":"text","text":...}); null content removes it. The client gets them
     * in the "notice" config.
     */
    public static void setLoginNotice(SdkServer server, String showTime, String title, JSONArray content)
            throws JSONException {
        State st = state(server);
        synchronized (st) {
            if (content == null) {
                st.loginNotices.remove(showTime);
            } else {
                st.loginNotices.put(showTime, new JSONObject().put("showTime", showTime).put("title", title)
                        .put("noticeContent", content));
            }
            JSONArray config = new JSONArray();
            for (JSONObject n : st.loginNotices.values()) {
                config.put(n);
            }
            server.setConfig("notice", st.loginNotices.isEmpty() ? null : config.toString());
        }
    }

    /** Adds a notice message for msg.notice.list; startTime/endTime 0 leave that side open. */
    public static void addNotice(SdkServer server, String msgId, String content, long startTime, long endTime)
            throws JSONException {
        State st = state(server);
        synchronized (st) {
            st.messages.add(new JSONObject().put("msgId", msgId).put("content", content)
                    .put("startTime", startTime).put("endTime", endTime));
        }
    }
}
