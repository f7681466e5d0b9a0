/*
 * Turns a message action into a file download. The url is read from the action JSON, and execute
 * starts a DownloadTask whose callback shows a toast on start or failure and opens the file on
 * success.
 */
package cn.uc.gamesdk.core.q.action;

import cn.uc.gamesdk.core.download.DownloadCallback;
import cn.uc.gamesdk.core.download.DownloadConst;
import cn.uc.gamesdk.core.download.DownloadTask;
import cn.uc.gamesdk.core.download.ErrorCodes;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.model.notice.NoticeRecord;
import cn.uc.gamesdk.lib.util.ToastUtil;
import cn.uc.gamesdk.lib.util.apk.ApkUtils;
import cn.uc.gamesdk.lib.util.text.StringUtils;

import org.json.JSONObject;

/**
 * 下载动作
 */
public class DownloadAction extends MsgCtrlBase {
	private String url = "";
	
	public DownloadAction(JSONObject actionObj, NoticeRecord record) {
		super(actionObj,record);
		if (actionObj != null) {			
			// url stays "" when actionObj is null or has no "url", and execute then does nothing.
			url = actionObj.optString("url", "");
		}
	}
	@Override
	protected void execute() {
		Logger.debug(TAG, "action", "downloadUrl:" + url);
		if (StringUtils.isNotEmpty(url)) {
			DownloadTask task = new DownloadTask();
			task.setListener(new DownloadCallback() {
				@Override
				public void onSuccess(long taskId, String filePath) {
					ApkUtils.openFile(filePath);
				}
				@Override
				public void onStart(long taskId) {
					ToastUtil.show("开始下载...");
				}
				@Override
				public void onFail(long taskId, int errorCode) {
					ToastUtil.show(ErrorCodes.getInstance().getMessage(errorCode));
				}
			});
			// The folder and file name are fixed DownloadConst values, so every download targets
			// the same path.
			task.start(url,DownloadConst.DEFAULT_FOLDER,DownloadConst.DEFAULT_FILE_NAME);
		}
	}
}
