/*
 * Runs text commands of the form "type::param::param": doAction splits the string, and
 * dispatchAction sends the type to a handler that opens a web page, closes the exit dialog,
 * downloads a file, opens a business page or dismisses the current dialog. All members are static
 * and share no state, and an unrecognised type is only logged at debug level, then ignored.
 * AdvElement builds these strings from item JSON, adding a backtick suffix for the web-page open
 * mode and a third "::" field for the business source.
 */
package cn.uc.gamesdk.core.advert;

import cn.uc.gamesdk.core.dialog.ActivityGuard;
import cn.uc.gamesdk.core.dialog.DialogWindow;
import cn.uc.gamesdk.core.download.DownloadConst;
import cn.uc.gamesdk.core.download.DownloadTask;
import cn.uc.gamesdk.core.download.FileSaver;
import cn.uc.gamesdk.core.exdialog.ExitDialogCtrl;
import cn.uc.gamesdk.core.download.DownloadCallback;
import cn.uc.gamesdk.core.download.ErrorCodes;
import cn.uc.gamesdk.core.platform.PageNavigator;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.BrowserUtil;
import cn.uc.gamesdk.lib.util.ToastUtil;
import cn.uc.gamesdk.lib.util.file.FileUtil;
import cn.uc.gamesdk.lib.util.text.StringUtils;

import java.io.File;

public class ActionController {
	
	private static final String TAG = "ActionCtrl";

	/**
	 * action的类型
	 */
	public static class ActionType {
		/**
		 * 跳转到网页
		 */
		public static final String DISPLAY_WEB_PAGE = "displayWebPage";
		/**
		 * 退出操作
		 */
		public static final String EXIT = "exit";
		/**
		 * 下载游戏
		 */
		public static final String DOWN_9_GAME = "down9Game";
		/**
		 * 关闭当前对话框
		 */
		public static final String DISMISS_DIALOG = "dismissDialog";
		/**
		 * 执行一个简单的业务逻辑，执行一次统计等
		 */
		public static final String BUSINESS = "business";
	
	}
	
	/**
	 * 解析并执行操作
	 * @param action action
	 */
	public static void doAction(String action) {
		Logger.debug(TAG,"doAction","args："+action);
		// parseActionArgs returns null for a null or empty string, which dispatchAction logs as an
		// illegal argument and then stops.
		dispatchAction(parseActionArgs(action));
	}
	
	/**
	 * 关闭当前显示的对话框
	 */
	public static void dismissCurrent() {
		DialogWindow dialog = DialogWindow.getInstance();
		if(null != dialog) {
			dialog.dismiss();
		}
	}
	
	
	/**
	 * 执行一个简单的业务 business::业务id::来源
	 * @param business 业务参数
	 * @param source 来源
	 */
	private static void performBusiness(String business, String source) {
		// Example: "business::42::banner" arrives here as ("42", "banner") and opens business 42
		// with "from=banner"; with no source the third argument is an empty string.
		String from = "from=";
		if(StringUtils.isNotEmpty(business)) {
			if(StringUtils.isEmpty(source)) {
				from = "";				
			} else {
				from += source;
			}
			PageNavigator.openBusiness(business, "", from);
		}
		
		// Runs whether or not a business id was given.
		ActivityGuard.finish();
	}

	/**
	 * 分发action
	 * @param args  args[0]为action类型，其余为action的参数
	 */
	private static void dispatchAction(String... args) {
		if(null == args) {
			Logger.error(TAG,"dispatchAction","非法参数");
			return ;
		}
		String action = args.length > 0 ?  args[0] : null;
		if(null == action) {
			Logger.error(TAG, "dispatchAction", "action type为空");
			return ;
		} 
		// Missing parameters become null; "exit" parses to a single-element array, so actParam is
		// null.
		String actParam = args.length > 1 ? args[1] : null;
		Logger.debug(TAG,"dispatchAction"," type "+action+" actParam:"+actParam);
		if(ActionType.DISPLAY_WEB_PAGE.equals(action)) { //跳转到网页action
			displayWebPage(actParam);
			
		} else if(ActionType.EXIT.equals(action)) {      //退出action
			exitApp();
			
		} else if(ActionType.DOWN_9_GAME.equals(action)) {   //下载游戏action
			downloadGame(actParam);
			
		} else if(ActionType.BUSINESS.equals(action)) {
			performBusiness(actParam, args.length > 2 ? args[2] : null);
			
		} else if(ActionType.DISMISS_DIALOG.equals(action)) {
			dismissCurrent();
			
			
		} 
	}
	
	/**
	 * 执行退出操作
	 */
	private static void exitApp() {
		
		ExitDialogCtrl.closeDialog(true);
	}

	
	/**
	 * 如果action包含多个参数，用::分隔
	 * @param action 操作
	 * @return 解析后的参数数组
	 */
	private static String[] parseActionArgs(String action) {
		
		if(StringUtils.isEmpty(action)) {
			return null;
		} else if(action.contains("::")) {
			// split treats "::" as a regex with no special characters and drops trailing empty
			// strings, so "business::42::" yields two elements and the source becomes null.
			return action.split("::");
		} else {
			return new String[]{action};
		}
	}
	
	
	/**
	 * 下载游戏
	 * @param actParam 下载的地址
	 */
	private static void downloadGame(String actParam) {
		// Rejects an empty string or anything isUrl refuses, and shows the rejected value in a
		// toast.
		if(StringUtils.isEmpty(actParam) || !StringUtils.isUrl(actParam)) {
			ToastUtil.show("下载地址无效 url:"+actParam);
			return ;
		}
		DownloadTask task = new DownloadTask();
		task.setListener(new DownloadCallback() {
			@Override
			public void onSuccess(long taskId, String filePath) {
				// On success a non-empty path is passed to FileSaver.save with fixed arguments and
				// then opened; an empty path does neither.
				if(StringUtils.isNotEmpty(filePath)) {
					FileSaver fileSaver = new FileSaver();
					File sdFile = new File(filePath);
					fileSaver.save(sdFile, "KD_35", true);
					FileUtil.openFile(filePath);
				}
				
			}
			
			@Override
			public void onStart(long taskId) {
				ToastUtil.show("开始下载...");
				
			}
			
			@Override
			public void onFail(long taskId, int errorCode) {
				// Codes 30001 and 30003 fail without a toast; any other code shows the message
				// ErrorCodes holds for it.
				if(errorCode != 30001
						&& errorCode != 30003) {
					ToastUtil.show(ErrorCodes.getInstance().getMessage(errorCode));
				}
				
			}
		});
		task.start(actParam, DownloadConst.DEFAULT_FOLDER, DownloadConst.DEFAULT_FILE_NAME);
	}
	
	
	/**
	 * 跳转到网页
	 * @param actParam 需要打开网页的地址
	 */
	private static void displayWebPage(String actParam) {
		if(!StringUtils.isEmpty(actParam)) {
			// Example: "u`webview" opens u in a page through PageNavigator and finishes the
			// guarded activity; "u" alone or any other mode opens u in an external browser using
			// GameConfig.context.
			String[] splitParam = actParam.split("`");
			String url = splitParam[0];
			String showLinkWith = splitParam.length == 1 ? null : splitParam[1];
			Logger.debug(TAG,"displayWebPage","url "+url+" showLinkWith "+showLinkWith);
			if(StringUtils.isEqual("webview", showLinkWith)) {
				PageNavigator.open("displayWebPage", url);
				ActivityGuard.finish();
			} else {
				BrowserUtil.openUrl(GameConfig.context, url);
			}

		}
	}
}
