/*
 * Opens a message's link when its action runs. A url opens either in the system browser or as an
 * in-app web page. With no url, a business page is looked up by name. Afterwards the message is
 * marked read on a background thread.
 */
package cn.uc.gamesdk.core.q.action;

import android.content.Intent;
import android.net.Uri;

import cn.uc.gamesdk.core.bridge.assist.UrlWithParams;
import cn.uc.gamesdk.core.dialog.ActivityGuard;
import cn.uc.gamesdk.core.platform.PageNavigator;
import cn.uc.gamesdk.core.business.BusinessMap;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.db.AccountFlowManager;
import cn.uc.gamesdk.lib.model.notice.NoticeRecord;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatFlagLogger;
import cn.uc.gamesdk.lib.util.ToastUtil;
import cn.uc.gamesdk.lib.util.text.StringUtils;

import org.json.JSONObject;

/**
 * URL动作
 */
public class UrlAction extends MsgCtrlBase {
	private String business = "";
	private String url = "";
	private String msgId = "";
	private int displayScene;
	private String showLinkWith = "";
	private final String WEBVIEW_LINK = "webview";
	private final String BROWSER_LINK = "browser";
	public UrlAction(JSONObject actionObj, NoticeRecord record) {
		super(actionObj,record);
		// actionObj is dereferenced here without a check, so it must not be null.
		business = actionObj.optString("business");
		url = actionObj.optString("url");
		if (record != null) {
			msgId = record.getMsgId();
			displayScene = record.getDisplayScene();
		}
		// Defaults to "webview". Only the exact value "browser" opens the external browser.
		showLinkWith = actionObj.optString("showLinkWith",WEBVIEW_LINK);
	}
	@Override
	protected void execute() {
		Logger.debug(TAG, "action", "url:" + url+" business:"+business);
		if ((!StringUtils.isEmpty(url) || !StringUtils.isEmpty(business))) {	
			// The stat event is reported before navigation, even when the business url later turns
			// out to be missing.
			report(StatFlagLogger.getStatEvent(601001));
			if (StringUtils.isNotEmpty(url)) {
				if (BROWSER_LINK.equals(showLinkWith)) {
					// Extra parameters are appended only on the browser path.
					url = UrlWithParams.getInstance().appendParamsForUrl(url);
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					GameConfig.context.startActivity(intent);
				}else{
					PageNavigator.open("displayWebPage", url);
				}
			} else if (StringUtils.isNotEmpty(business)) {
				// With no url for the business, the method shows a toast and returns, so neither
				// finish nor markRead runs.
				if(BusinessMap.getUrl(business) == null){
					ToastUtil.show("网址为空");
					Logger.error(TAG, "doAction", "business:" + business+"对应的url为空");
					return;
				}
				PageNavigator.openBusiness(business, "", "");
			}
			// ActivityGuard.finish runs only on the in-app paths, not after launching the browser.
			if (!BROWSER_LINK.equals(showLinkWith)) {
				ActivityGuard.finish();
			}
			// msgId stays "" when the record was null, and then nothing is marked read. markRead
			// runs off the calling thread with the record's displayScene.
			if (StringUtils.isNotEmpty(msgId)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						AccountFlowManager.getInstance().markRead(msgId,displayScene);
					}
				}).start();
			}
		}
	}
}
