/*
 * Stand-in for the SDK's server, which can't be had here: a small HTTP server on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1 on a free port, started by the example and the tests.
 * Wire format (the client's ApiClient speaks the same): POST a JSON object
 * {"service": name, "ver": version, "sid": session id or "", "data": {...}} to any path;
 * the reply is {"code": int, "msg": text, "data": {...}}, code 1 meaning success.
 * Each service answers from what the request carries and from the state kept here in memory.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SdkServer {

    public static final int OK = 1;
    public static final int SID_INVALID = 11;
    public static final int NO_SERVICE = 404;

    /** One service of the server. */
    public interface Service {
        JSONObject call(Call call) throws Fault, JSONException;
    }

    /** A request as it reached the server. */
    public static class Call {
        public final String service;
        public final String ver;
        public final String sid;
        public final JSONObject data;

        Call(JSONObject body) {
            service = body.optString("service");
            ver = body.optString("ver");
            sid = body.optString("sid");
            JSONObject d = body.optJSONObject("data");
            data = d == null ? new JSONObject() : d;
        }
    }

    /** An error reply: the code and message the client handles. */
    public static class Fault extends Exception {
        public final int code;

        public Fault(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A signed-in session. */
    public static class Session {
        public final String sid;
        public final int ucid;
        public final String account;
        public long expiresAt;

        Session(String sid, int ucid, String account, long expiresAt) {
            this.sid = sid;
            this.ucid = ucid;
            this.account = account;
            this.expiresAt = expiresAt;
        }
    }

    private final HttpServer http;
    private final Map<String, Service> services = new ConcurrentHashMap<String, Service>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    /** Session length in seconds, handed to the client as "timeout". */
    public int sessionSeconds = 3600;

    private SdkServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on a free local port with every service registered. */
    public static SdkServer start() throws IOException {
        SdkServer server = new SdkServer();
        GameServices.register(server);
        AccountServices.register(server);
        HistoryServices.register(server);
        ThirdPartyServices.register(server);
        RealNameServices.register(server);
        NoticeServices.register(server);
        MessageServices.register(server);
        PayServices.register(server);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The address the client is pointed at, e.g. http://127.0.0.1:PORT */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The underlying server, for parts that serve more than JSON calls (files). */
    public HttpServer http() {
        return http;
    }

    public void register(String service, Service handler) {
        services.put(service, handler);
    }

    public Session openSession(int ucid, String account) {
        Session s = new Session(UUID.randomUUID().toString().replace("-", ""), ucid, account,
                System.currentTimeMillis() + sessionSeconds * 1000L);
        sessions.put(s.sid, s);
        return s;
    }

    /** The live session the call names, or null. */
    public Session session(String sid) {
        Session s = sid == null ? null : sessions.get(sid);
        if (s != null && s.expiresAt < System.currentTimeMillis()) {
            sessions.remove(sid);
            return null;
        }
        return s;
    }

    /** The call's live session; a missing or expired sid is refused with SID_INVALID. */
    public Session requireSession(Call call) throws Fault {
        Session s = session(call.sid);
        if (s == null) {
            throw new Fault(SID_INVALID, "sid invalid");
        }
        return s;
    }

    public void closeSession(String sid) {
        sessions.remove(sid);
    }

    private void handle(HttpExchange ex) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            try {
                Call call = new Call(new JSONObject(read(ex.getRequestBody())));
                Service s = services.get(call.service);
                if (s == null) {
                    throw new Fault(NO_SERVICE, "service not found: " + call.service);
                }
                JSONObject data = s.call(call);
                reply.put("code", OK).put("msg", "ok").put("data", data == null ? new JSONObject() : data);
            } catch (Fault f) {
                reply.put("code", f.code).put("msg", f.getMessage());
            } catch (JSONException | RuntimeException e) {
                reply.put("code", 10).put("msg", "bad request: " + e.getMessage());
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }
}
