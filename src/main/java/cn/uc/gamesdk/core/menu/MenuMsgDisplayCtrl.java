package cn.uc.gamesdk.core.menu;

import android.content.Intent;

import cn.uc.gamesdk.core.message.MsgCtrlBase;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.text.StringUtils;

public class MenuMsgDisplayCtrl extends MsgCtrlBase{

	private static String TAG = "MenuMsgDisplayCtrl";

	private static byte[] LOCK = new byte[1];

	/** 取消推送提醒 **/
	public static synchronized void markBusinessRead(final String business) {
		Logger.debug(TAG, "updateMenuTipsNumber", "business:" + business);
		// The message inbox business is skipped, so it is never marked read and no hide broadcast
		// is sent for it. An empty business (logout) hides all the menu's tips.
		if (StringUtils.isEmpty(business) || !StringUtils.contains(business, "msgInbox")) {
			if (StringUtils.isNotEmpty(business)) {
				MsgCtrlBase.setMessageState("has_read", business);
			}
			GameConfig.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Intent myIntent = new Intent("uc.bubble.update.action");
					myIntent.putExtra("business", business);
					// The hide broadcast is sent from the main handler, so BasicMenuViewCtrl
					// receivers update only after this method has returned.
					myIntent.putExtra("show", false);
					GameConfig.context.sendBroadcast(myIntent);
				}
			});
		}
	}

	/**
	 * 获取指定business的消息条目数
	 * @param business 消息菜单类型
	 * @return number 条目数
	 */
	public static int getNotificationNumber(String business) {
		synchronized (LOCK) {
			int number = 0;
			// Returns 0 when business is empty or appId is still 0, without querying the message
			// count.
			if (StringUtils.isNotEmpty(business) && GameConfig.appId != 0) {
				number = getMessageCount(business, 4);
				Logger.debug(TAG, "getNotificationNumber", "business is:" + business + "business is:" + business + " number is:" + number);
			}
			return number;
		}
	}

}
