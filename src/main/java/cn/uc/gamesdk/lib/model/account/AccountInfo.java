/*
 * Account record for a ticket login, built either empty or from a login response's data object,
 * which stamps it with the current time. toLoginParams copies account, token, ticket and uid into
 * a fresh LoginParams for automatic login. The JSON constructor never sets account, so it stays
 * null unless assigned directly.
 */
package cn.uc.gamesdk.lib.model.account;

import org.json.JSONObject;

import cn.uc.gamesdk.lib.login.LoginParams;

/**
 * 第三方(4399/YunOS等)ticket登录的账号
 */
public class AccountInfo {

    public String accountType;
    public String account;
    public String name;
    public String nickname;
    public String uid;
    public String sessionId;
    public String token;
    public String ticket;
    public String icon;
    public long loginTime;

    public AccountInfo() {
    }

    /** 从登录返回的数据生成 */
    public AccountInfo(JSONObject data, String accountType) {
        this.accountType = accountType;
        // Uses loginName, falling back to name, and to an empty string when neither key exists.
        this.name = data.optString("loginName", data.optString("name"));
        this.nickname = data.optString("nickName");
        // Without thirdPartyUid, ucid is used as text, e.g. 12345 becomes "12345"; with neither
        // key this gives "0".
        this.uid = data.optString("thirdPartyUid", String.valueOf(data.optInt("ucid")));
        this.sessionId = data.optString("sid");
        // A null default keeps a missing token null rather than an empty string.
        this.token = data.optString("token", null);
        this.ticket = data.optString("ticket");
        this.icon = data.optString("icon");
        this.loginTime = System.currentTimeMillis();
    }

    /** 用此账号自动登录的参数 */
    public LoginParams toLoginParams() {
        // Only four fields are carried over; loginType and the other settings keep LoginParams
        // defaults.
        LoginParams params = new LoginParams();
        params.setAccount(account);
        params.setToken(token);
        params.setTicket(ticket);
        params.setThirdPartyUid(uid);
        return params;
    }

    @Override
    public String toString() {
        return "AccountInfo{type=" + accountType + ", account=" + account + ", uid=" + uid + "}";
    }
}
