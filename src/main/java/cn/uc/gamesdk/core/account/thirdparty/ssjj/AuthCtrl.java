/*
 * Base controller for the login screen that holds the saved accounts, the selected one and one
 * shared click listener, and builds the widget to show from them. The constructor asks the
 * subclass for the accounts first, picks the first one as selected, then asks for the listener.
 * createWidget and getConfig both pick the with-history layout when the list is non-empty and the
 * no-history one otherwise. deleteAccount confirms with a dialog, updates the store, the list and
 * the selection, rebuilds the widget and reopens the account list while accounts remain.
 */
package cn.uc.gamesdk.core.account.thirdparty.ssjj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.uc.gamesdk.core.account.widget.controller.BaseLoginController;
import cn.uc.gamesdk.core.account.widget.controller.ClickListener;
import cn.uc.gamesdk.core.widget.view.BaseWidget;
import cn.uc.gamesdk.core.widget.config.BaseConfig;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.db.AccountFlowManager;
import cn.uc.gamesdk.lib.model.account.AccountInfo;
import cn.uc.gamesdk.lib.log.Logger;

import java.util.List;

/**
 * 显示账号控制器.
 */
public abstract class AuthCtrl extends BaseLoginController {

	private static final String LOG_TAG = AuthCtrl.class.getSimpleName();
	
	/** 事件码: 历史账号 */
	public static class ResultCodes {
		
		/** 事件码: 打开历史账号列表. */
		public static final int OPEN_HISTORY = 256;
		/** 事件码: 进入游戏. */
		public static final int ENTER_GAME = 257;
		/** 事件码: 添加账号. */
		public static final int ADD_ACCOUNT = 258;
		/** 事件码: 选择账号. */
		public static final int SELECT_ACCOUNT = 259;
		/** 事件码: 删除账号. */
		public static final int DELETE_ACCOUNT = 260;

		/** 事件码: 修改昵称 */
		public static final int RENAME = 261;
	}

	/** 最近一次创建布局时传入的参数 */
	private int widgetType = 300;
	/** 点击监听器 */
	protected ClickListener<Integer> clickListener;
	/** 用于显示的账号 */
	protected List<AccountInfo> accounts;
	/** 选择加载的账号 */
	protected AccountInfo selectedAccount;
	/** 账号列表布局 */
	protected AuthAccountListLayout accountList;

	/**
	 * Both abstract hooks run inside this class's constructor, before any subclass field
	 * initializers, so implementations must not rely on subclass instance fields.
	 */
	protected abstract ClickListener<Integer> createClickListener();
	
	protected abstract List<AccountInfo> loadAccounts();
	
	public AuthCtrl(Activity activity, Callback<Activity> callback) {
		super(activity, callback);
		accounts = loadAccounts();
		// A null or empty list leaves selectedAccount null; the no-history layout shown in that
		// case does not read it.
		if (accounts != null && accounts.size() > 0) {
			selectedAccount = accounts.get(0);
		}
		
		clickListener = createClickListener();
	}
	
	/**
	 * 生成用户选择布局.
	 */
	@Override
	protected BaseWidget createWidget(int type) {
		// widgetType is kept so that a rebuild after a deletion uses the same type. The layouts
		// themselves always get view id 300, not type.
		widgetType = type; 
		BaseWidget widget = null;
		if (accounts != null && accounts.size() != 0) {
			AuthLoginWithHistoryLayoutConfig config = AuthLoginWithHistoryLayoutConfig.getInstance();
			widget = new AuthLoginWithHistoryLayout(activity, config, 300, clickListener);
			// 在创建的时候给布局进行赋值
			((AuthLoginWithHistoryLayout) widget).showAccount(selectedAccount);
			
		} else {
			AuthLoginNoHistoryLayoutConfig config = AuthLoginNoHistoryLayoutConfig.getInstance();
			widget = new AuthLoginNoHistoryLayout(activity, config, 300, clickListener);
		}
		return widget;
	}
	
	/**
	 * 删除账号前提醒用户.
	 * @param account
	 */
	protected void deleteAccount(final AccountInfo account) {
		Logger.debug(LOG_TAG, "deleteRecord", "" + account.toString());
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(String.format("确定要删除账号:%s?", account.name));
		builder.setCancelable(false);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					AccountFlowManager.getInstance().removeAccount(account);
					accounts.remove(account);
					// If the deleted account was the selected one, the selection moves to the new
					// first account, or to null when the list is now empty.
					if (account.uid.equals(selectedAccount.uid)) {
						if (accounts.size() == 0) {
							selectedAccount = null;
						} else {
							selectedAccount = accounts.get(0);
						}
					}
					// Rebuilds from the current list, so deleting the last account switches the
					// screen to the no-history layout.
					showWidget(createWidget(widgetType));
					
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
				// Runs for both buttons: after confirm or cancel the list is shown again if any
				// accounts remain, and skipping it when the list is empty keeps showAccountList
				// from reading a null selection.
				if (accounts.size() > 0) {
					showAccountList();
				}
			}
		};
		builder.setPositiveButton("确定", listener);
		builder.setNegativeButton("取消", listener);
		builder.create().show();
	}
	

	/**
	 * 获得控件的配置.
	 */
	@Override
	protected BaseConfig getConfig() {
		// Same test as createWidget, so the returned config matches the layout it builds.
		if (accounts != null && accounts.size() != 0) {
			return AuthLoginWithHistoryLayoutConfig.getInstance();
		} else {
			return AuthLoginNoHistoryLayoutConfig.getInstance();
		}
		
	}
	
	/**
	 * 显示账号列表.
	 */
	protected void showAccountList() {
			// A new list layout is built on every call from the current accounts, and the selected
			// uid is passed so the list can mark it; selectedAccount must be non-null here.
			accountList = new AuthAccountListLayout(activity,
					accounts,
					clickListener);
		accountList.show(selectedAccount.uid);
	}
	
}
