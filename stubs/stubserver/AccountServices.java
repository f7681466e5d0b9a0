/*
 * Stand-in for the SDK's server: the Account services (see SdkServer). Accounts, SMS codes, phone tickets,
 * game-account sessions and alpha codes are kept in memory per server; passwords arrive RSA-encrypted and
 * are decrypted with the server's key.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

public final class AccountServices {

    public static final int WRONG_PASSWORD = 101;
    public static final int NO_ACCOUNT = 102;
    public static final int ACCOUNT_EXISTS = 105;
    public static final int WRONG_CODE = 12;
    public static final int TICKET_INVALID = 140;

    private static final Map<SdkServer, AccountServices> all = new WeakHashMap<SdkServer, AccountServices>();

    private final SdkServer server;
    /** account -> plain password */
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, Integer> ucids = new HashMap<String, Integer>();
    /** mobile -> last SMS code sent */
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    /** mobile -> ticket of its last phone login */
    private final Map<String, String> tickets = new HashMap<String, String>();
    /** sid issued by the game's own server -> game account */
    private final Map<String, String> gameSids = new HashMap<String, String>();
    private final Set<String> alphaCodes = new HashSet<String>();
    private final Random random = new Random();
    private int nextUcid = 100001;
    /** The game's name, handed out with each login */
    private final String gameName = "demo-game";

    private AccountServices(SdkServer server) {
        this.server = server;
    }

    static void register(SdkServer server) {
        final AccountServices s = new AccountServices(server);
        synchronized (all) {
            all.put(server, s);
        }
        server.register("ucid.user.login", s::login);
        server.register("ucid.user.ticketLogin", s::ticketLogin);
        server.register("ucid.user.smsCodeLogin", s::smsCodeLogin);
        server.register("auth.captcha.sendSmsCode", s::sendSmsCode);
        server.register("ucid.user.changePassword", s::changePassword);
        server.register("ucid.user.refreshLogin", s::refreshLogin);
        server.register("ucid.user.verifyAlpha", s::verifyAlpha);
        server.register("ucid.bind.verify", s::bindVerify);
        server.register("ngaccount.register", s::register);
        server.register("ngaccount.sogouRegisterSuggest", s::suggest);
    }

    private static AccountServices of(SdkServer server) {
        synchronized (all) {
            return all.get(server);
        }
    }

    /** Creates an account (as a registration would); returns its ucid. */
    public static int addAccount(SdkServer server, String account, String password) {
        AccountServices s = of(server);
        synchronized (s) {
            s.passwords.put(account, password);
            return s.ucidOf(account);
        }
    }

    /** The current password of an account, null if there is no such account. */
    public static String password(SdkServer server, String account) {
        AccountServices s = of(server);
        synchronized (s) {
            return s.passwords.get(account);
        }
    }

    /** The SMS code last sent to a mobile (what the user would read on the phone), or null. */
    public static String smsCode(SdkServer server, String mobile) {
        AccountServices s = of(server);
        synchronized (s) {
            return s.smsCodes.get(mobile);
        }
    }

    /** The game's own server signs a game account in: the sid the game hands to the SDK. */
    public static String gameSid(SdkServer server, String gameAccount) {
        AccountServices s = of(server);
        synchronized (s) {
            String sid = "g" + UUID.randomUUID().toString().replace("-", "");
            s.gameSids.put(sid, gameAccount);
            return sid;
        }
    }

    /** An alpha-test code the server accepts. */
    public static void addAlphaCode(SdkServer server, String code) {
        AccountServices s = of(server);
        synchronized (s) {
            s.alphaCodes.add(code);
        }
    }

    private int ucidOf(String account) {
        Integer ucid = ucids.get(account);
        if (ucid == null) {
            ucid = nextUcid++;
            ucids.put(account, ucid);
        }
        return ucid;
    }

    /** A password as the client sent it (RSA, format 1 or 2), in plain text; null if none was sent. */
    private String decrypt(String s) throws SdkServer.Fault {
        return s == null || s.length() == 0 ? null : server.decryptPassword(s);
    }

    /** Opens a session and gives the login reply. */
    private JSONObject signIn(String account, int ucid) throws JSONException {
        SdkServer.Session session = server.openSession(ucid, account);
        return new JSONObject()
                .put("isCheckCaptcha", 0)
                .put("ucid", ucid)
                .put("gameName", gameName)
                .put("nickName", account)
                .put("serviceTicket", "st" + UUID.randomUUID().toString().replace("-", ""))
                .put("sid", session.sid)
                .put("timeout", server.sessionSeconds);
    }

    private synchronized JSONObject login(SdkServer.Call call) throws SdkServer.Fault, JSONException {
        String account = call.data.optString("account");
        String known = passwords.get(account);
        if (known == null) {
            throw new SdkServer.Fault(NO_ACCOUNT, "账号不存在");
        }
        if (!known.equals(decrypt(call.data.optString("password")))) {
            throw new SdkServer.Fault(WRONG_PASSWORD, "密码错误");
        }
        return signIn(account, ucidOf(account));
    }

    private synchronized JSONObject sendSmsCode(SdkServer.Call call) throws SdkServer.Fault, JSONException {
        String mobile = call.data.optString("mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw new SdkServer.Fault(10, "手机号码格式错误");
        }
        smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        return new JSONObject();
    }

    private synchronized JSONObject smsCodeLogin(SdkServer.Call call) throws SdkServer.Fault, JSONException {
        String mobile = call.data.optString("mobile");
        String code = smsCodes.get(mobile);
        if (code == null || !code.equals(call.data.optString("smsCode"))) {
            throw new SdkServer.Fault(WRONG_CODE, "验证码错误");
        }
        smsCodes.remove(mobile);
        String ticket = "t" + UUID.randomUUID().toString().replace("-", "");
        tickets.put(mobile, ticket);
        return signIn(mobile, ucidOf(mobile)).put("ticket", ticket);
    }

    private synchronized JSONObject ticketLogin(SdkServer.Call call) throws SdkServer.Fault, JSONException {
        String account = call.data.optString("account");
        String ticket = tickets.get(account);
        if (ticket == null || !ticket.equals(call.data.optString("ticket"))) {
            throw new SdkServer.Fault(TICKET_INVALID, "ticket无效");
        }
        return signIn(account, ucidOf(account));
    }

    private synchronized JSONObject changePassword(SdkServer.Call call) throws SdkServer.Fault, JSONException {
        SdkServer.Session s = server.requireSession(call);
        String old = decrypt(call.data.optString("oldPassword"));
        String newPassword = decrypt(call.data.optString("newPassword"));
        if (old == null || !old.equals(passwords.get(s.account))) {
            throw new SdkServer.Fault(WRONG_PASSWORD, "原密码错误");
        }
        if (newPassword == null) {
            throw new SdkServer.Fault(10, "新密码为空");
        }
        passwords.put(s.account, newPassword);
        return new JSONObject().put("sid", s.sid)
                .put("timeout", (int) ((s.expiresAt - System.currentTimeMillis()) / 1000));
    }

    private synchronized JSONObject refreshLogin(SdkServer.Call call) throws SdkServer.Fault, JSONException {
        SdkServer.Session old = server.requireSession(call);
        server.closeSession(old.sid);
        SdkServer.Session s = server.openSession(old.ucid, old.account);
        return new JSONObject().put("sid", s.sid).put("timeout", server.sessionSeconds);
    }

    private synchronized JSONObject verifyAlpha(SdkServer.Call call) throws SdkServer.Fault, JSONException {
        server.requireSession(call);
        if (!alphaCodes.contains(call.data.optString("alphaCode"))) {
            throw new SdkServer.Fault(WRONG_CODE, "激活码错误");
        }
        return new JSONObject();
    }

    private synchronized JSONObject bindVerify(SdkServer.Call call) throws SdkServer.Fault, JSONException {
        String gameAccount = gameSids.get(call.data.optString("sid"));
        if (gameAccount == null) {
            throw new SdkServer.Fault(SdkServer.SID_INVALID, "游戏sid无效");
        }
        String account = "game:" + gameAccount;
        SdkServer.Session s = server.openSession(ucidOf(account), account);
        return new JSONObject().put("sid", s.sid).put("timeout", server.sessionSeconds)
                .put("gameName", gameName).put("ucid", s.ucid).put("password", "");
    }

    private synchronized JSONObject register(SdkServer.Call call) throws SdkServer.Fault, JSONException {
        String account = call.data.optString("account");
        if (account.length() == 0) {
            throw new SdkServer.Fault(10, "账号为空");
        }
        if (passwords.containsKey(account)) {
            throw new SdkServer.Fault(ACCOUNT_EXISTS, "账号已存在");
        }
        String password = decrypt(call.data.optString("password"));
        if (password == null) {
            throw new SdkServer.Fault(10, "密码为空");
        }
        passwords.put(account, password);
        return signIn(account, ucidOf(account)).put("isAlpha", 0);
    }

    private synchronized JSONObject suggest(SdkServer.Call call) throws JSONException {
        String name;
        do {
            name = "player" + (100000 + random.nextInt(900000));
        } while (passwords.containsKey(name));
        return new JSONObject().put("account", name);
    }
}
