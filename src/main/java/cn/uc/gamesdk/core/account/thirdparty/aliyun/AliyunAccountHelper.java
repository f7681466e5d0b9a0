/*
 * Wraps Android AccountManager calls for single sign-on through the account type in ACCOUNT_TYPE,
 * with no login flow of its own. isSsoSupported finds the authenticator registered for that type
 * and reads its package's versionName. It requires that version to reach MIN_SSO_VERSION and the
 * host to hold two account permissions. getYunOSAccount picks the first account of that type.
 * fetchAuthToken runs fetchTokenBundle on an AsyncTask, sending the shared appKey and a dynamic
 * code as options, and hands the token or null to the callback. startLoginActivity is the path for
 * when no account exists.
 */
package cn.uc.gamesdk.core.account.thirdparty.aliyun;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorDescription;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.gamesdk.core.account.thirdparty.ThirdPartyInfo;
import cn.uc.gamesdk.core.account.thirdparty.ThirdPartyConfig;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.log.StatFlagLogger;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.app.AppUtils;

/**
 * AliyunAccountHelper对YunOS SSO操作进行封装，不包含任何逻辑代码。
 * <ol>
 * <li>检查和获取YunOS账号</li>
 * <li>获取Token</li>
 * <li>检查SSO是否支持</li>
 * <li>调起YunOS登录Activity</li>
 * </ol>
 */
public class AliyunAccountHelper {

    private static final String TAG = "AliyunAccountHelper";

    /**
     * Compared part by part as numbers, so "2.10.0" is above "2.4.1".
     */
    private static final String MIN_SSO_VERSION = "2.4.1";
    private static final String ACCOUNT_TYPE = "com.aliyun.tyid";
    private static final String AUTH_TOKEN_TYPE = "partner";
    private static final String KEY_CODE = "code";
    /**
     * Put under KEY_CODE in a locally built bundle when no dynamic code was given; it never equals
     * CODE_OK, so onPostExecute treats it as a failure.
     */
    private static final int CODE_EMPTY = -1000;
    /**
     * The only value under KEY_CODE in the result bundle that onPostExecute accepts as success.
     */
    private static final int CODE_OK = 200;
    /**
     * Shared by every token request and sent as the "appkey" option; it stays "" when no provider
     * config is found.
     */
    private static String appKey = "";

    //初始化appKey，获取不到时为空串
    static {
        // Runs once, when the class is first loaded, so appKey is fixed before any token request.
        ThirdPartyInfo thirdPartyInfo = ThirdPartyConfig
                .getProvider("aliyun");
        if (thirdPartyInfo != null) {
            appKey = thirdPartyInfo.getAppId();
        }
    }

    /**
     * 获取authtoken
     */
    public static void fetchAuthToken(final Account account, final String dynamicCode, final Context context, final Callback<String> callback) {
        Logger.debug(TAG, "getAccountAuthToken", "account:" + account + " dynamicCode:" + (dynamicCode == null ? "null" : "***"));
        // AccountManagerFuture.getResult blocks, so it runs in doInBackground; onPostExecute then
        // delivers the result on the main thread.
        new AsyncTask<Void, Void, Bundle>() {
            @Override
            protected Bundle doInBackground(Void... params) {
                return fetchTokenBundle(account, dynamicCode, context);
            }

            protected void onPostExecute(Bundle result) {
                String token = null;
                // A null bundle (the request threw) or any other code fails. For example, an empty
                // dynamic code gives {code: -1000}, records flag 100103 as false and passes a null
                // token.
                if (result != null && result.getInt(KEY_CODE) == CODE_OK) {
                    token = result.getString(AccountManager.KEY_AUTHTOKEN);
                    StatFlagLogger.recordFlag(100103, true);
                } else {
                    StatFlagLogger.recordFlag(100103, false);
                }
                Logger.debug(TAG, "getAccountAuthToken", "token:" + (token == null ? "null" : "***"));
                // The code is always -2, so callers must test the token for null rather than the
                // code.
                callback.callback(-2, token);
            }

        }.execute();
    }

    /**
     * 检查Manifest.Permission权限是否存在
     *
     * @return 存在返回true不存在返回false
     */
    private static boolean checkManifestPermissions() {
        // Uses GameConfig.context rather than a passed context, so the permissions are checked for
        // the host package.
        PackageManager pManager = GameConfig.context.getPackageManager();
        String packageName = GameConfig.context.getPackageName();
        // Both permissions must be granted to the host package.
        boolean result = pManager.checkPermission("android.permission.GET_ACCOUNTS", packageName) == PackageManager.PERMISSION_GRANTED
                && pManager.checkPermission("android.permission.AUTHENTICATE_ACCOUNTS", packageName) == PackageManager.PERMISSION_GRANTED;
        Logger.debug(TAG, "checkManifestPermision", "result:" + result);
        return result;
    }

    /**
     * 调起YunOS登录Activity
     *
     * @param activity
     * @return 是否能够调起YunOS登录Activity
     */
    public static boolean startLoginActivity(Activity activity, int requestCode) {
        boolean flag = true;
        try {
            // The result arrives later through the host's onActivityResult under requestCode;
            // false means only that no activity handles the intent action.
            activity.startActivityForResult(new Intent("com.yunos.account.action.LOGIN"), requestCode);
        } catch (ActivityNotFoundException e) {
            flag = false;
        }
        return flag;
    }

    /**
     * 检查YunOS的SSO是否支持
     *
     * @return 是否支持
     */
    public static boolean isSsoSupported(Context context) {
        //获取SSO客户端的版本，如果支持则会有版本号，否则为null
        String version = getSsoAppVersion(context);
        // The checks short-circuit in order. An empty version, meaning no authenticator or no
        // package, skips the rest. "2.3.9" fails the version check, while "2.4.1" passes if both
        // permissions are granted.
        boolean isSSOSupport = !TextUtils.isEmpty(version) && AppUtils.isVersionAtLeast(version, MIN_SSO_VERSION) && checkManifestPermissions();
        Logger.debug(TAG, "isSSOSupport", "result：" + isSSOSupport);
        return isSSOSupport;
    }

    /**
     * @return 返回Yunos的账号
     */
    @SuppressLint("NewApi")
    public static Account getYunOSAccount(Context context) {
        AccountManager acm = AccountManager.get(context);
        Account[] accounts = acm.getAccountsByType(ACCOUNT_TYPE);
        Account account = null;
        // When several accounts of the type exist, only the first is used; an empty array gives
        // null.
        if (accounts.length > 0) {
            account = accounts[0];
        }
        String accountInfo;
        if (account == null) {
            accountInfo = "null";
        } else {
            accountInfo = "account.name:" + account.name + " account.type:" + account.type;
        }
        Logger.debug(TAG, "getYunOSAccount", "account:" + accountInfo);
        return account;
    }

    /**
     * 请求authtoken的bundle
     *
     * @param dynamicCode 动态码
     * @return jwtBundle
     */
    @SuppressLint("NewApi")
    private static Bundle fetchTokenBundle(Account account, String dynamicCode, Context context) {
        Bundle jwtBundle;
        // A null or empty code skips the AccountManager call entirely.
        if (TextUtils.isEmpty(dynamicCode)) {
            jwtBundle = new Bundle();
            jwtBundle.putInt(KEY_CODE, CODE_EMPTY);
        } else {
            Bundle options = new Bundle();
            options.putString("appkey", appKey);
            // The dynamic code goes under the same "code" key that is later read back from the
            // result bundle as the status.
            options.putString(KEY_CODE, dynamicCode);

            // notifyAuthFailure is false and no activity, callback or handler is given, so the
            // result is obtained only through the blocking getResult below.
            AccountManagerFuture<Bundle> future = AccountManager.get(context).getAuthToken(account, AUTH_TOKEN_TYPE, options, false, null, null);
            try {
                jwtBundle = future.getResult();
            } catch (Exception e) {
                Logger.error(TAG, "getTokenInternal", "获取账号信息失败");
                jwtBundle = null;
            }
        }
        return jwtBundle;
    }

    /**
     * @return 获取sso客户端的版本，如果支持则会有版本号，否则为null
     */
    @SuppressLint("NewApi")
    private static String getSsoAppVersion(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        String version = null;
        AuthenticatorDescription[] types = accountManager.getAuthenticatorTypes();
        AuthenticatorDescription authenticator = null;
        // Linear search that stops at the first authenticator whose type matches.
        for (AuthenticatorDescription authenticatorDescription : types) {
            if (authenticatorDescription.type.equals(ACCOUNT_TYPE)) {
                authenticator = authenticatorDescription;
                break;
            }
        }
        if (authenticator != null) {
            String pkgName = authenticator.packageName;
            try {
                PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
                // versionName itself may be null, which isSsoSupported treats the same as a
                // missing client.
                version = pkgInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                //ignore
            }
        }
        Logger.debug(TAG, "getSsoAppVersion", "version：" + version);
        return version;
    }

}
