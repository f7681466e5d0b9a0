/*
 * Stand-in for the third-party sign-in services and the SDK server's third-party logins, which can't be
 * had here. The provider side (qq, alipay, taobao, 4399, aliyun) issues one-time tokens for
 * its users and, for aliyun, the dynamic codes the device's account app trades for a token; it is one
 * shared state, as the outside providers are. The SDK server side (one per SdkServer) logs in with a
 * provider token or with the ticket its earlier login handed out, and keeps partner-platform accounts
 * (account + RSA password). Its authorize page (/provider/<src>/authorize?redirect_uri=...) signs in
 * the provider's current user and redirects to the app's callback with the credentials.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

public final class ThirdPartyServices {

    public static final int TOKEN_INVALID = 140;
    public static final int WRONG_PASSWORD = 101;
    public static final int NO_ACCOUNT = 102;
    /** the game code handed out with each login (as the account services do) */
    private static final String GAME_NAME = "demo-game";

    /** provider token -> {provider, uid, name} */
    private static final Map<String, String[]> providerTokens = new HashMap<String, String[]>();
    /** provider -> {uid, name} of the user signed in at its page */
    private static final Map<String, String[]> providerUsers = new HashMap<String, String[]>();
    /** dynamic codes the aliyun provider handed out, not yet traded for a token */
    private static final Set<String> dynamicCodes = new HashSet<String>();

    private static final Map<SdkServer, ThirdPartyServices> all = new WeakHashMap<SdkServer, ThirdPartyServices>();

    private final SdkServer server;
    /** ticket of a login -> {provider, uid, name} */
    private final Map<String, String[]> tickets = new HashMap<String, String[]>();
    private final Map<String, Integer> ucids = new HashMap<String, Integer>();
    /** platform -> (account -> plain password) */
    private final Map<String, Map<String, String>> partnerAccounts = new HashMap<String, Map<String, String>>();
    private int nextUcid = 300001;

    private ThirdPartyServices(SdkServer server) {
        this.server = server;
    }

    static void register(SdkServer server) {
        final ThirdPartyServices s = new ThirdPartyServices(server);
        synchronized (all) {
            all.put(server, s);
        }
        server.register("ali.getYunOSDynamicCode", call -> new JSONObject().put("code", newDynamicCode()));
        server.register("ali.yunosLogin", call -> s.tokenLogin(call, "aliyun"));
        server.register("uc4399.uc4399Login", call -> s.tokenLogin(call, "4399"));
        server.register("ucid.user.qqLogin", call -> s.tokenLogin(call, "qq"));
        server.register("ali.alipayLogin", call -> s.tokenLogin(call, "alipay"));
        server.register("ali.taobaoLogin", call -> s.tokenLogin(call, "taobao"));
        server.http().createContext("/provider/", ThirdPartyServices::authorize);
    }

    private static ThirdPartyServices of(SdkServer server) {
        synchronized (all) {
            return all.get(server);
        }
    }

    /** The provider signs a user in and gives the app a token for it (what its SDK or page hands back). */
    public static String issueToken(String provider, String uid, String name) {
        synchronized (providerTokens) {
            String token = provider + "-" + UUID.randomUUID().toString().replace("-", "");
            providerTokens.put(token, new String[]{provider, uid, name});
            return token;
        }
    }

    /** The user the provider's sign-in page has signed in (as its cookie would); null signs out. */
    public static void signInAtProvider(String provider, String uid, String name) {
        synchronized (providerTokens) {
            if (uid == null) {
                providerUsers.remove(provider);
            } else {
                providerUsers.put(provider, new String[]{uid, name});
            }
        }
    }

    private static String newDynamicCode() {
        synchronized (providerTokens) {
            String code = UUID.randomUUID().toString().substring(0, 8);
            dynamicCodes.add(code);
            return code;
        }
    }

    /**
     * The device's account app trades a dynamic code for a token of its signed-in account; null when
     * the code was not handed out (or already used) or the app key is empty.
     */
    public static String deviceToken(String account, String appKey, String code) {
        synchronized (providerTokens) {
            if (appKey == null || appKey.length() == 0 || !dynamicCodes.remove(code)) {
                return null;
            }
            return issueToken("aliyun", account, account);
        }
    }

    /** A partner platform (login types 501-700) with its login and register services. */
    public static void addPlatform(SdkServer server, final String platform) {
        final ThirdPartyServices s = of(server);
        synchronized (s) {
            if (s.partnerAccounts.containsKey(platform)) {
                return;
            }
            s.partnerAccounts.put(platform, new HashMap<String, String>());
        }
        server.register(platform + ".login", call -> s.partnerLogin(call, platform));
        server.register(platform + ".register", call -> s.partnerRegister(call, platform));
    }

    public static void addPartnerAccount(SdkServer server, String platform, String account, String password) {
        addPlatform(server, platform);
        ThirdPartyServices s = of(server);
        synchronized (s) {
            s.partnerAccounts.get(platform).put(account, password);
        }
    }

    private int ucidOf(String key) {
        Integer ucid = ucids.get(key);
        if (ucid == null) {
            ucid = nextUcid++;
            ucids.put(key, ucid);
        }
        return ucid;
    }

    /** Opens a session for the identity and gives the login reply with a new ticket for later logins. */
    private JSONObject signIn(String provider, String uid, String name) throws JSONException {
        int ucid = ucidOf(provider + ":" + uid);
        SdkServer.Session session = server.openSession(ucid, provider + ":" + uid);
        String ticket = "tp" + UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, new String[]{provider, uid, name});
        return new JSONObject()
                .put("isCheckCaptcha", 0)
                .put("ucid", ucid)
                .put("gameName", GAME_NAME)
                .put("nickName", name)
                .put("loginName", name)
                .put("thirdPartyUid", uid)
                .put("openId", uid)
                .put("ticket", ticket)
                .put("serviceTicket", "st" + UUID.randomUUID().toString().replace("-", ""))
                .put("sid", session.sid)
                .put("timeout", server.sessionSeconds);
    }

    /** Login with a token the provider issued, or with the ticket of an earlier login of that provider. */
    private synchronized JSONObject tokenLogin(SdkServer.Call call, String provider) throws SdkServer.Fault, JSONException {
        String[] who = null;
        String token = call.data.optString("token");
        if (token.length() > 0) {
            // a provider token signs in once; later logins use the ticket
            synchronized (providerTokens) {
                who = providerTokens.remove(token);
            }
            if (who != null && !who[0].equals(provider)) {
                who = null;
            }
            if (who != null) {
                who = new String[]{who[1], who[2]};
            }
        }
        String ticket = call.data.optString("ticket");
        if (who == null && ticket.length() > 0) {
            String[] t = tickets.get(ticket);
            if (t != null && t[0].equals(provider)) {
                who = new String[]{t[1], t[2]};
            }
        }
        if (who == null) {
            throw new SdkServer.Fault(TOKEN_INVALID, "授权已失效，请重新登录");
        }
        return signIn(provider, who[0], who[1]);
    }

    private String decrypt(String s) throws SdkServer.Fault {
        return s == null || s.length() == 0 ? null : server.decryptPassword(s);
    }

    private synchronized JSONObject partnerLogin(SdkServer.Call call, String platform) throws SdkServer.Fault, JSONException {
        String account = call.data.optString("account");
        String known = partnerAccounts.get(platform).get(account);
        if (known == null) {
            throw new SdkServer.Fault(NO_ACCOUNT, "账号不存在");
        }
        if (!known.equals(decrypt(call.data.optString("password")))) {
            throw new SdkServer.Fault(WRONG_PASSWORD, "密码错误");
        }
        return signIn(platform, account, account);
    }

    private synchronized JSONObject partnerRegister(SdkServer.Call call, String platform) throws SdkServer.Fault, JSONException {
        String account = call.data.optString("account");
        if (account.length() == 0) {
            throw new SdkServer.Fault(10, "账号为空");
        }
        if (partnerAccounts.get(platform).containsKey(account)) {
            throw new SdkServer.Fault(AccountServices.ACCOUNT_EXISTS, "账号已存在");
        }
        partnerAccounts.get(platform).put(account, decrypt(call.data.optString("password")));
        return signIn(platform, account, account).put("isAlpha", 0);
    }

    /** GET /provider/<src>/authorize?redirect_uri=...: redirects the signed-in user back to the app. */
    private static void authorize(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/");
        String provider = path.length > 2 ? path[2] : "";
        Map<String, String> query = new HashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String redirect = query.get("redirect_uri");
        String[] user;
        synchronized (providerTokens) {
            user = providerUsers.get(provider);
        }
        if (redirect == null || user == null) {
            ex.sendResponseHeaders(user == null ? 401 : 400, -1);
            ex.close();
            return;
        }
        String token = issueToken(provider, user[0], user[1]);
        String location;
        if ("4399".equals(provider)) {
            location = redirect + "?state=" + token + "&uid=" + enc(user[0]) + "&username=" + enc(user[1]);
        } else if ("alipay".equals(provider)) {
            location = redirect + "?code=" + token;
        } else {
            location = redirect + "#access_token=" + token;
        }
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, StandardCharsets.UTF_8.name());
    }
}
