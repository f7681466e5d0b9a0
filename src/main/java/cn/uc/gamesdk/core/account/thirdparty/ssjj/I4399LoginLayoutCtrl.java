/*
 * Concrete controller for one third-party login: it loads the saved accounts of a fixed type and
 * maps the codes raised by the layouts to actions. OPEN_HISTORY shows the list, ENTER_GAME logs in
 * with the selected account, ADD_ACCOUNT starts a login with empty params, SELECT_ACCOUNT changes
 * the shown and the selected account, and DELETE_ACCOUNT goes through the base class's
 * confirmation. getSessionId reads the store directly and needs no instance.
 */
package cn.uc.gamesdk.core.account.thirdparty.ssjj;

import android.app.Activity;
import android.content.ContentValues;

import cn.uc.gamesdk.core.account.thirdparty.ThirdPartyManager;
import cn.uc.gamesdk.core.account.widget.controller.ClickListener;
import cn.uc.gamesdk.lib.login.LoginParams;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.db.AccountFlowManager;
import cn.uc.gamesdk.lib.model.account.AccountInfo;
import cn.uc.gamesdk.lib.log.Logger;

import java.util.List;

/**
 * 4399登录界面控制器.
 */
public class I4399LoginLayoutCtrl extends AuthCtrl {

	/** 常量标签. */
	private static final String LOG_TAG = I4399LoginLayoutCtrl.class.getSimpleName();


	/** 
	 * 构造函数, 初始化登录界面和配置信息.
	 * @param activity 安卓Activity对象
	 * @param callback 回调
	 */
	public I4399LoginLayoutCtrl(Activity activity, Callback<Activity> callback) {
		super(activity, callback);
	}
	
	/**
	 * 获取sid. 
	 * @return 第一个已保存账号的sid, 没有时返回空字符串.
	 */
	public static String getSessionId() {
		// Returns the first stored account's session id, or an empty string when account storing
		// is off or nothing is stored.
		String sessionId = "";
		if (GameConfig.accountStoreEnabled) {
			List<AccountInfo> accounts = AccountFlowManager.getInstance().getAccounts();
			if (accounts != null && accounts.size() > 0) {
				sessionId = accounts.get(0).sessionId;
			}
		}
		return sessionId;
	}
	
	/**
	 * 获取默认的按钮响应器.
	 * @return 默认的按钮响应器
	 */
	@Override
	protected ClickListener<Integer> createClickListener() {
		return new ClickListener<Integer>() {

			@Override
			public void onClick(Integer resultCode, Object extras) {
				Logger.debug(LOG_TAG, "getDefaultClickListener", "callback-resultCode:"
						+ resultCode);
				switch (resultCode.intValue()) {
				case ResultCodes.OPEN_HISTORY:
					Logger.debug(LOG_TAG, "", "OPEN_HISTORY");
					showAccountList();
					break;
				case ResultCodes.ENTER_GAME:
					Logger.debug(LOG_TAG, "", "ENTER_GAME");
					// ENTER_GAME comes from the with-history layout, which createWidget builds
					// only when accounts exist, so selectedAccount is set then.
					ThirdPartyManager.login(selectedAccount.toLoginParams());
					break;
				case ResultCodes.ADD_ACCOUNT:
					Logger.debug(LOG_TAG, "", "ADD_ACCOUNT");
					ThirdPartyManager.login(new LoginParams());
					break;
				case ResultCodes.SELECT_ACCOUNT:
					Logger.debug(LOG_TAG, "", "SELECT_ACCOUNT");
					// The cast assumes the with-history layout is current and that extras carry
					// the chosen account; the display is updated before the selection field.
					AccountInfo account = (AccountInfo) extras;
					((AuthLoginWithHistoryLayout) currentWidget).showAccount(account);
					selectedAccount = account;
					break;
				case ResultCodes.DELETE_ACCOUNT:
					// Other extras are ignored; in both cases control falls through into default,
					// which only breaks, and codes without a case, such as RENAME, end there too.
					if (extras != null && extras instanceof AccountInfo) {
						deleteAccount((AccountInfo) extras);
					}
				default:
					break;
				}
			}
		};
	}

	/**
	 * 加载账号.
	 * @return 账号列表
	 */
	@Override
	protected List<AccountInfo> loadAccounts() {
		ContentValues values = new ContentValues();
		// Only accounts stored with this account_type value are loaded.
		values.put("account_type", "701");
		return AccountFlowManager.getInstance().queryAccounts(values);
	}
}
