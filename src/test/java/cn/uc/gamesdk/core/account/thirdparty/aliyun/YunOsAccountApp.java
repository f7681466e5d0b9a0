/*
 * Stand-in for the device's account app (account type com.aliyun.tyid), which can't be had here: a
 * Robolectric shadow of AccountManager. Its getAuthToken trades the dynamic code for a token from the
 * provider stand-in (ThirdPartyServices.deviceToken) and answers as the app does: int "code" 200 and
 * the token, another code on refusal. install() puts the app (version 2.10.0) and, if named, its
 * signed-in account on the device and grants the game the account permissions.
 */
package cn.uc.gamesdk.core.account.thirdparty.aliyun;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.concurrent.TimeUnit;

import stubserver.ThirdPartyServices;

@Implements(AccountManager.class)
public class YunOsAccountApp extends ShadowAccountManager {

    /**
     * Only this account type is answered here. getAuthToken passes any other type to
     * ShadowAccountManager.
     */
    public static final String ACCOUNT_TYPE = "com.aliyun.tyid";
    static final String APP_PACKAGE = "com.example.yunosaccount";

    /** Puts the account app on the device, with a signed-in account when accountName is not null. */
    public static void install(Context context, String accountName) {
        // The cast succeeds only where @Config installs this class as the AccountManager shadow.
        YunOsAccountApp app = Shadow.extract(AccountManager.get(context));
        app.addAuthenticator(new AuthenticatorDescription(ACCOUNT_TYPE, APP_PACKAGE, 0, 0, 0, 0));
        PackageInfo pi = new PackageInfo();
        pi.packageName = APP_PACKAGE;
        pi.versionName = "2.10.0";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = APP_PACKAGE;
        ShadowPackageManager pm = Shadow.extract(context.getPackageManager());
        pm.installPackage(pi);
        // The game's own package info is changed in place, so it reports both account permissions
        // as granted.
        PackageInfo game = pm.getInternalMutablePackageInfo(context.getPackageName());
        game.requestedPermissions = new String[]{"android.permission.GET_ACCOUNTS",
                "android.permission.AUTHENTICATE_ACCOUNTS"};
        game.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED,
                PackageInfo.REQUESTED_PERMISSION_GRANTED};
        // A null name installs the app with no signed-in account, which leads the login to ask for
        // the sign-in activity.
        if (accountName != null) {
            app.addAccount(new Account(accountName, ACCOUNT_TYPE));
        }
    }

    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
        if (!ACCOUNT_TYPE.equals(account.type)) {
            return super.getAuthToken(account, authTokenType, options, notifyAuthFailure, callback, handler);
        }
        // options must hold "appkey" and "code". A null options bundle throws NullPointerException
        // here.
        String token = ThirdPartyServices.deviceToken(account.name, options.getString("appkey"),
                options.getString("code"));
        final Bundle result = new Bundle();
        // A null token is the provider's refusal. It is answered as code 403 with neither name nor
        // token; a token gives code 200 with both.
        result.putInt("code", token != null ? 200 : 403);
        if (token != null) {
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_AUTHTOKEN, token);
        }
        // The future is already complete: getResult never blocks and ignores the timeout, and
        // cancel has no effect. In this branch callback and handler are never used.
        return new AccountManagerFuture<Bundle>() {
            public boolean cancel(boolean b) {
                return false;
            }

            public boolean isCancelled() {
                return false;
            }

            public boolean isDone() {
                return true;
            }

            public Bundle getResult() {
                return result;
            }

            public Bundle getResult(long timeout, TimeUnit unit) {
                return result;
            }
        };
    }
}
