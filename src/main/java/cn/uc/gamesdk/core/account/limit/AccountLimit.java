/*
 * Compares the account count from AccountFlowManager with the configured maxUcAccountNum (default
 * 99); the test is strictly greater, so exactly 99 accounts gives false.
 */
package cn.uc.gamesdk.core.account.limit;

import cn.uc.gamesdk.lib.db.AccountFlowManager;
import cn.uc.gamesdk.lib.config.ConfigStore;

public class AccountLimit {
    // 已有账号数是否超过配置的上限
    public static boolean isMaxAccountReached() {
        final int accountCount = AccountFlowManager.getInstance().getAccountCount();
        final int maxAccountNum = ConfigStore.getInstance().getInt("maxUcAccountNum", 99);
        return accountCount > maxAccountNum;
    }
}
