/*
 * Stand-in for the SDK server's real-name services, which can't be had here:
 * ucid.realName.strategy -> {"strategy": 1 normal | 2 forced | 3 not needed (the user is verified)},
 * ucid.bonus.query {type} -> {"result": 1 when the "real_name" bonus is on and the user is not verified},
 * ucid.realName.submit {name, idNumber, mobile[, captchaId, captchaCode]} -> code 1 when the fields are valid
 *   (ID number check digit included); 12 (captcha missing) / 13 (captcha wrong) with a new captcha as data
 *   while a captcha is required; 20 for invalid fields,
 * auth.captcha.get -> {"captchaId", "image"}: the image is a PNG of the code's digits, served under /captcha/.
 * State (per server, in memory): the strategy and bonus switches, whether a captcha is required,
 * the verified users and the issued captchas.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class RealNameServices {

    static final class State {
        volatile int strategy = 1;
        volatile boolean bonus;
        volatile boolean captchaRequired;
        volatile String lastCode;
        final Set<Integer> verified = ConcurrentHashMap.newKeySet();
        final Map<String, String> captchas = new ConcurrentHashMap<String, String>();
        final Random random = new Random();
    }

    private static final Map<SdkServer, State> states = new WeakHashMap<SdkServer, State>();

    private RealNameServices() {
    }

    static void register(SdkServer server) {
        final State st = state(server);
        server.register("ucid.realName.strategy", call -> {
            SdkServer.Session s = server.requireSession(call);
            return new JSONObject().put("strategy", st.verified.contains(s.ucid) ? 3 : st.strategy);
        });
        server.register("ucid.bonus.query", call -> {
            SdkServer.Session s = server.requireSession(call);
            boolean has = st.bonus && "real_name".equals(call.data.optString("type")) && !st.verified.contains(s.ucid);
            return new JSONObject().put("result", has ? 1 : 0);
        });
        server.register("ucid.realName.submit", call -> {
            SdkServer.Session s = server.requireSession(call);
            JSONObject d = call.data;
            if (st.captchaRequired) {
                String id = d.optString("captchaId");
                String code = d.optString("captchaCode");
                if (id.isEmpty() || code.isEmpty()) {
                    throw new SdkServer.Fault(12, "请输入验证码", newCaptcha(server, st));
                }
                String expected = st.captchas.remove(id);
                if (!code.equals(expected)) {
                    throw new SdkServer.Fault(13, "验证码错误，请重新输入", newCaptcha(server, st));
                }
            }
            if (!d.optString("name").matches("[\\u4e00-\\u9fa5]{2,15}")) {
                throw new SdkServer.Fault(20, "姓名无效");
            }
            if (!isIdNumber(d.optString("idNumber"))) {
                throw new SdkServer.Fault(20, "身份证号码无效");
            }
            if (!d.optString("mobile").matches("1\\d{10}")) {
                throw new SdkServer.Fault(20, "手机号无效");
            }
            st.verified.add(s.ucid);
            return new JSONObject().put("ucid", s.ucid);
        });
        server.register("auth.captcha.get", call -> newCaptcha(server, st));
        server.http().createContext("/captcha/", ex -> {
            String path = ex.getRequestURI().getPath();
            String id = path.substring("/captcha/".length()).replace(".png", "");
            String code = st.captchas.get(id);
            byte[] png = code == null ? new byte[0] : png(code);
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(code == null ? 404 : 200, code == null ? -1 : png.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(png);
            }
        });
    }

    /** 1 normal, 2 forced, 3 not needed: the strategy for users not yet verified. */
    public static void setStrategy(SdkServer server, int strategy) {
        state(server).strategy = strategy;
    }

    public static void setBonus(SdkServer server, boolean on) {
        state(server).bonus = on;
    }

    public static void setCaptchaRequired(SdkServer server, boolean required) {
        state(server).captchaRequired = required;
    }

    public static boolean isVerified(SdkServer server, int ucid) {
        return state(server).verified.contains(ucid);
    }

    /** The code of the captcha issued last (what a player reads off its image), or null. */
    public static String lastCaptchaCode(SdkServer server) {
        return state(server).lastCode;
    }

    private static State state(SdkServer server) {
        synchronized (states) {
            State st = states.get(server);
            if (st == null) {
                st = new State();
                states.put(server, st);
            }
            return st;
        }
    }

    private static JSONObject newCaptcha(SdkServer server, State st) {
        String id = Long.toHexString(st.random.nextLong() & Long.MAX_VALUE);
        String code = String.format("%04d", st.random.nextInt(10000));
        st.captchas.put(id, code);
        st.lastCode = code;
        try {
            return new JSONObject().put("captchaId", id).put("image", server.url() + "/captcha/" + id + ".png");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isIdNumber(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    // 3x5 digit glyphs, one row per 3 bits
    private static final int[][] GLYPHS = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    /** A grey PNG with the code's digits drawn in dark blue, 4 px a glyph pixel. */
    private static byte[] png(String code) throws IOException {
        int scale = 4;
        int w = (code.length() * 4 + 1) * scale;
        int h = 7 * scale;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int gx = x / scale - 1;
                int gy = y / scale - 1;
                boolean on = false;
                if (gx >= 0 && gy >= 0 && gy < 5 && gx % 4 < 3 && gx / 4 < code.length()) {
                    int row = GLYPHS[code.charAt(gx / 4) - '0'][gy];
                    on = ((row >> (2 - gx % 4)) & 1) == 1;
                }
                raw.write(on ? 0x20 : 0xdd);
                raw.write(on ? 0x30 : 0xdd);
                raw.write(on ? 0x90 : 0xdd);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        byte[] t = type.getBytes("US-ASCII");
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
