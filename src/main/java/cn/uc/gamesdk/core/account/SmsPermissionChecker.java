package cn.uc.gamesdk.core.account;

import cn.uc.gamesdk.core.account.limit.AccountLimit;
import cn.uc.gamesdk.core.account.settings.AccountSettings;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.log.StatEvent;
import cn.uc.gamesdk.lib.log.StatFlagLogger;
import cn.uc.gamesdk.lib.log.StatReporter;
import cn.uc.gamesdk.lib.util.PermissionChecker;
import cn.uc.gamesdk.lib.util.PermissionUtil;

public class SmsPermissionChecker {

	public static boolean checkSmsPermission(boolean record) {
		boolean hasSmsPermisson = PermissionUtil.isSmsAvailable(GameConfig.context);

		int type = record ? 100003 : 100007;

		StatReporter.report(new StatEvent(type, 1, hasSmsPermisson ? 1 : 0));
		return hasSmsPermisson && AccountSettings.checkEnabled && PermissionChecker.hasPermission(GameConfig.context, "android.permission.SEND_SMS");
	}

	private int toErrorCode(boolean hasAccount) {
		return hasAccount ? 100 : 106;
	}

	public int checkStatus() {
		int ret = -1;

		if (AccountSettings.checkEnabled) {
			boolean hasAccount = AccountLimit.isMaxAccountReached();
			StatFlagLogger.recordFlag(100009, hasAccount);
			ret = toErrorCode(hasAccount);
		}

		return ret;
	}

	public int checkStatusWithSms(boolean record) {
		int ret = -1;
		if (AccountSettings.checkEnabled) {
			boolean hasAccount = AccountLimit.isMaxAccountReached();
			StatFlagLogger.recordFlag(100009, hasAccount);

			boolean hasSms = checkSmsPermission(record);

			if (hasSms && !hasAccount) {
				ret = 108;
			} else if (hasSms) {
				ret = 105;
			} else {
				ret = toErrorCode(hasAccount);
			}
		}
		return ret;
	}
}
