/*
 * Stand-in for the SDK's server: the Message services (see SdkServer), and a file server for downloads.
 * - "msg.user.poll" (the message poll; the client names the service): the signed-in account's
 *   messages after the position the client sends back as "svrParam" ("<ucid>:<position>"); the
 *   reply's "svrParam" is the new position. Messages are queued with addMessage.
 * - "res.msgtempl.get": the display templates, {} when the client's "etag" is current, else
 *   {"etag", "templ_data"}. Templates are added with addTemplate; each change makes a new etag.
 * - GET /files/<name>: a file put with putFile, with its Content-Type; 404 for an unknown name.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class MessageServices {

    private static final Map<SdkServer, MessageServices> STATES =
            new WeakHashMap<SdkServer, MessageServices>();

    private final Map<Integer, List<JSONObject>> messages = new HashMap<Integer, List<JSONObject>>();
    private final List<JSONObject> templates = new ArrayList<JSONObject>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, String> fileTypes = new HashMap<String, String>();

    private MessageServices() {
    }

    static void register(SdkServer server) {
        final MessageServices s = new MessageServices();
        synchronized (STATES) {
            STATES.put(server, s);
        }
        server.register("msg.user.poll", call -> s.poll(server, call));
        server.register("res.msgtempl.get", call -> s.templateData(call));
        server.http().createContext("/files/", s::serveFile);
    }

    private static MessageServices of(SdkServer server) {
        synchronized (STATES) {
            return STATES.get(server);
        }
    }

    /** Queues a message (fields as the client reads them: msgId, msgType, content, template, ...) for an account. */
    public static void addMessage(SdkServer server, int ucid, JSONObject msg) {
        MessageServices s = of(server);
        synchronized (s) {
            List<JSONObject> list = s.messages.get(ucid);
            if (list == null) {
                list = new ArrayList<JSONObject>();
                s.messages.put(ucid, list);
            }
            list.add(msg);
        }
    }

    /** Adds or replaces (by templ_name) a display template. */
    public static void addTemplate(SdkServer server, JSONObject templ) {
        MessageServices s = of(server);
        synchronized (s) {
            for (int i = 0; i < s.templates.size(); i++) {
                if (s.templates.get(i).optString("templ_name").equals(templ.optString("templ_name"))) {
                    s.templates.remove(i);
                    break;
                }
            }
            s.templates.add(templ);
        }
    }

    /** Serves data under /files/<name> with the given Content-Type; returns its URL. */
    public static String putFile(SdkServer server, String name, byte[] data, String contentType) {
        MessageServices s = of(server);
        synchronized (s) {
            s.files.put(name, data);
            s.fileTypes.put(name, contentType);
        }
        return server.url() + "/files/" + name;
    }

    private synchronized JSONObject poll(SdkServer server, SdkServer.Call call)
            throws SdkServer.Fault, JSONException {
        SdkServer.Session session = server.requireSession(call);
        List<JSONObject> list = messages.get(session.ucid);
        int size = list == null ? 0 : list.size();
        // svrParam is "<ucid>:<position>"; another account's or none starts from the first message
        String[] param = call.data.optString("svrParam").split(":");
        int from = 0;
        if (param.length == 2 && param[0].equals(String.valueOf(session.ucid))) {
            try {
                from = Integer.parseInt(param[1]);
            } catch (NumberFormatException e) {
                from = 0;
            }
        }
        JSONArray msgs = new JSONArray();
        for (int i = Math.max(0, from); i < size; i++) {
            msgs.put(list.get(i));
        }
        return new JSONObject().put("svrParam", session.ucid + ":" + size).put("msgs", msgs);
    }

    private synchronized JSONObject templateData(SdkServer.Call call) throws JSONException {
        String etag = templates.isEmpty() ? "" : "t" + templates.toString().hashCode();
        if (etag.equals(call.data.optString("etag"))) {
            return new JSONObject();
        }
        return new JSONObject().put("etag", etag).put("templ_data", new JSONArray(templates));
    }

    private void serveFile(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] data;
        String type;
        synchronized (this) {
            data = files.get(name);
            type = fileTypes.get(name);
        }
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }
}
