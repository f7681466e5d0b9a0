/*
 * Combines the account-settings switch, the account limit and SMS availability into a status code,
 * logging statistics along the way. Both check methods return -1 when AccountSettings.checkEnabled
 * is off. checkStatus then yields 100 when the maximum is reached, else 106. checkStatusWithSms
 * yields 108 or 105 when SMS is usable, depending on the limit, and otherwise the same 100 or 106.
 */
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
		boolean smsAvailable = PermissionUtil.isSmsAvailable(GameConfig.context);

		// The record flag only chooses the statistic event type, and availability is reported even
		// when the method returns false.
		int type = record ? 100003 : 100007;

		StatReporter.report(new StatEvent(type, 1, smsAvailable ? 1 : 0));
		return smsAvailable && AccountSettings.checkEnabled && PermissionChecker.hasPermission(GameConfig.context, "android.permission.SEND_SMS");
	}

	private int toErrorCode(boolean maxAccountReached) {
		return maxAccountReached ? 100 : 106;
	}

	public int checkStatus() {
		int ret = -1;

		if (AccountSettings.checkEnabled) {
			boolean maxAccountReached = AccountLimit.isMaxAccountReached();
			StatFlagLogger.recordFlag(100009, maxAccountReached);
			ret = toErrorCode(maxAccountReached);
		}

		return ret;
	}

	public int checkStatusWithSms(boolean record) {
		int ret = -1;
		if (AccountSettings.checkEnabled) {
			boolean maxAccountReached = AccountLimit.isMaxAccountReached();
			StatFlagLogger.recordFlag(100009, maxAccountReached);

			boolean hasSms = checkSmsPermission(record);

			if (hasSms && !maxAccountReached) {
				ret = 108;
			} else if (hasSms) {
				ret = 105;
			} else {
				ret = toErrorCode(maxAccountReached);
			}
		}
		return ret;
	}
}
