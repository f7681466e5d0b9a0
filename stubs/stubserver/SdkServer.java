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
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import javax.crypto.Cipher;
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
    /** A password the server can't decrypt with its current key: the client fetches the key again. */
    public static final int KEY_INVALID = 133;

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
        /** Data sent along with the error (e.g. a new captcha), or null. */
        public final JSONObject data;

        public Fault(int code, String msg) {
            this(code, msg, null);
        }

        public Fault(int code, String msg, JSONObject data) {
            super(msg);
            this.code = code;
            this.data = data;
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
    /** Config values the client reads through sys.config.get (RemoteConfig, ConfigFetcher). */
    private final Map<String, String> config = new ConcurrentHashMap<String, String>();
    private volatile KeyPair keyPair;

    private SdkServer() throws IOException {
        rotateKey();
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

    /** Sets a config value (text; JSON values as JSON text); null removes it. */
    public void setConfig(String key, String value) {
        if (value == null) {
            config.remove(key);
        } else {
            config.put(key, value);
        }
    }

    public Map<String, String> config() {
        return config;
    }

    /** A new RSA key pair: passwords encrypted with the old public key now fail with KEY_INVALID. */
    public void rotateKey() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            keyPair = g.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The public key as the key service hands it out: Base64 of its X.509 encoding. */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    /**
     * Decrypts a password the client RSA-encrypted with the public key: format 1 is Base64 of the
     * cipher text, format 2 its hex string. One the current key can't decrypt gives KEY_INVALID (133).
     */
    public String decryptPassword(String value) throws Fault {
        try {
            byte[] bytes;
            if (value.matches("[0-9a-f]{256}")) {
                bytes = new byte[128];
                for (int i = 0; i < 128; i++) {
                    bytes[i] = (byte) Integer.parseInt(value.substring(2 * i, 2 * i + 2), 16);
                }
            } else {
                bytes = Base64.getDecoder().decode(value);
            }
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            return new String(c.doFinal(bytes), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException | NullPointerException e) {
            throw new Fault(KEY_INVALID, "密码解密失败");
        }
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
                if (f.data != null) {
                    reply.put("data", f.data);
                }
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
