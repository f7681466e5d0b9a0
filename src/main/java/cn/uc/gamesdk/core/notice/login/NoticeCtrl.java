/*
 * Shows one notice at a time as a dialog. showNotice picks a provider for the show time, takes the
 * shared SDK view lock and asks NoticeHelper for that time's content. The content is handled on an
 * activity supplied by SdkViewCtrl, where the provider builds the view and the dialog opens.
 * Closing through the dialog callback or dismissNotice ends in onDismiss, which releases the lock,
 * tells the provider unless callbacks are off and clears the showing flag.
 */
package cn.uc.gamesdk.core.notice.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import cn.uc.gamesdk.core.advert.element.RemoteNoticeElement;
import cn.uc.gamesdk.core.message.MessageCtrl;
import cn.uc.gamesdk.core.notice.NoticeDialogConfig;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatReporter;
import cn.uc.gamesdk.lib.model.notice.NoticeRecord;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.ApiResult;
import cn.uc.gamesdk.lib.net.UrlBuilder;
import cn.uc.gamesdk.lib.util.ToastUtil;
import cn.uc.gamesdk.lib.util.app.AppUtils;
import cn.uc.gamesdk.lib.util.text.StringUtils;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理和公告相关的操作
 * 
 */
public class NoticeCtrl implements DialogInterface.OnDismissListener {

	/**
	 * 显示时机值固定字符串
	 * 
	 */
	public static class ShowTime {
		/** 登录前显示公告的时机标记 */
		public static final String BEFORE_LOGIN = "beforeLogin";

		/** 登录后显示公告的时机标记 */
		public static final String AFTER_LOGIN = "afterLogin";
	}

	/**
	 * 公告对话框所触发的内部事件
	 * 
	 */
	public static class NoticeAction {

		/** 关闭公告对话框 */
		public static final int CLOSE_NOTICE_ACTION = 0x101;

		/** 显示公告内容 */
		public static final int SHOW_CONTENT_ACTION = 0x102;

		/** 公告已显示 */
		public static final int NOTICE_SHOWN_ACTION = 0x103;
	}

	private static final String TAG = "NoticeCtrl";
	/**
	 * Created on the first getInstance; the context passed to later calls is ignored.
	 */
	private static NoticeCtrl instance;

	private Context context;
	private NoticeDialog dialog;

	/**当有公告对话框显示时为true，否则为false*/
	private boolean noticeShowing = false;
	
	/**是否回调实际回调*/
	boolean callbackEnabled=true;
	
	/**当前显示的公告，一次只能显示一个公告，所以现在只有一个变量*/
	private NoticeProvider notice;

	/** 显示公告对话框之后调用其方法，接收用户的交互操作回调 */
	private Callback<String> dialogCallback = new Callback<String>() {
		@Override
		public void callback(Integer action, String param) {
			// The boxed action is unboxed for the switch, so a null action throws.
			switch (action) {
			case NoticeAction.CLOSE_NOTICE_ACTION:// 关闭公告
				// dismiss triggers onDismiss, which does all the cleanup; only the close statistic
				// is reported here.
				dialog.dismiss();
				//统计信息上报
				StatReporter.report(notice.getStatKey(NoticeCtrl.NoticeAction.CLOSE_NOTICE_ACTION), true);
				break;
			case NoticeAction.SHOW_CONTENT_ACTION:// 显示公告内容
				dialog.showContent(param);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Registered with SdkViewCtrl while a notice is being handled; event type 12 reaches the
	 * dialog as a login state change, and only while the dialog is showing.
	 */
	SdkCallbackListener<Boolean, Bundle> activityCallback = new SdkCallbackListener<Boolean, Bundle>() {
		@Override
		public Boolean callback(int eventType, Bundle event) {
			if (dialog != null && dialog.isShowing()) {
				if (eventType == 12) {
					dialog.onLoginStateChanged();
				}
			}
			return false;
		}
	};

	private NoticeCtrl(Context context) {
		this.context = context;
	}

	/**
	 * 获取单例，不会返回null。
	 * @param context 
	 */
	public static NoticeCtrl getInstance(Context context) {
		if (instance == null) {
			instance = new NoticeCtrl(context);
		}
		// Re-enabling here undoes an earlier dismissNotice(false), so the next close reaches the
		// provider again.
		instance.callbackEnabled=true;
		return instance;
	}

	/**
	 * 过滤公告列表，按状态更新或移除公告<br>
	 * @param noticeList 需要过滤的公告列表
	 */
	private static void filterNotices(List<NoticeRecord> noticeList) {
		// Keeps only records with status 1 or 2, rewriting them to 501 and 502. Every other record
		// is removed through the iterator, which avoids a ConcurrentModificationException.
		Iterator<NoticeRecord> it = noticeList.iterator();
		NoticeRecord nr;
		while (it.hasNext()) {
			nr = it.next();
			if (1 == nr.getStatus()) {
				nr.setStatus(501);
			} else if (2 == nr.getStatus()) {
				nr.setStatus(502);
			} else {
				it.remove();
			}
		}
	}

	/**
	 * 当获取到了最终的公告元素后，处理显示
	 * 
	 * @param noticeContent
	 * @param activity 调用公告的activity
	 */
	private void showNoticeDialog(final JSONArray noticeContent, final Activity activity) {
		// The provider's view and the dialog are created on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SdkViewCtrl sdkViewCtrl = SdkViewCtrl.getInstance();
				View contentView = notice.createView(noticeContent, activity, dialogCallback);
				// A provider that builds no view ends the notice at once without opening a dialog;
				// otherwise the view lock taken in requestNoticeContent is released in onDismiss.
				if (contentView == null) {
					sdkViewCtrl.release();
					finishNotice();
				} else {
					dialog = NoticeDialog.create(activity, dialogCallback);
					dialog.setNoticeView(contentView);

					NoticeDialogConfig panelConfig = dialog.getConfig();
					// The title comes from the same config entry as the content, so it is present
					// whenever content was found; it is an empty string when that entry had no
					// title.
					panelConfig.titleConfig.text = NoticeHelper.getNoticeTitle(notice.getShowTime());

					dialog.applyConfig(panelConfig);
					dialog.show();
					StatReporter.report(notice.getStatKey(NoticeCtrl.NoticeAction.NOTICE_SHOWN_ACTION), true);
					dialog.setOnDismissListener(NoticeCtrl.this);
				}
			}
		});
	}

	/**
	 * 关闭正在显示的公告
	 * @param needCallback 是否通知公告ctrl完成公告
	 */
	public static void dismissNotice(boolean needCallback) {
		// Passing false stops onDismiss from telling the provider; the flag stays off until the
		// next getInstance.
		if (instance != null && instance.dialog != null && instance.dialog.isShowing()) {
			instance.callbackEnabled=needCallback;
			instance.dialog.dismiss();
		}
	}

	/**
	 * 从服务器获取公告列表
	 */
	public static List<NoticeRecord> fetchNoticeList() {
		// Returns null when the parameters cannot be built or the request fails; a failed request
		// also shows a toast with the server message.
		List<NoticeRecord> noticeList = null;
		JSONObject param = new JSONObject();
		try {
			// Tells the server whether a given app package is installed on the device.
			param.put("ngAppInstalled", AppUtils.isInstalled("cn.ninegame.gamemanager"));
			if (StringUtils.isNotEmpty(GameConfig.sid)) {
				param.put("sid", GameConfig.sid);
			}
		} catch (JSONException e) {
			Logger.error(TAG, "getNoticeContentFromServer", "请求参数组织失败");
			return noticeList;
		}

		ApiResult result = ApiClient.request(UrlBuilder.build("msg.notice.list", "3.0"), "msg.notice.list", param.toString(), "core_4.3.4");
		if (result != null && result.isSuccess()) {
			noticeList = MessageCtrl.getMessages(result, GameConfig.appId);
		} else {
			ToastUtil.show("获取公告失败:" + (result == null ? "" : result.getMessage()));
		}
		return noticeList;
	}

	/**
	 * 获取公告内容
	 */
	private void requestNoticeContent() {
		final SdkViewCtrl sdkViewCtrl = SdkViewCtrl.getInstance();
		// Every path out of this request must call release once: the null-content branch here, the
		// no-view branch in showNoticeDialog, or onDismiss.
		sdkViewCtrl.acquire();
		
		Callback<JSONArray> callback = new Callback<JSONArray>() {
			@Override
			public void callback(Integer flag, final JSONArray noticeContent) {
				Logger.debug(TAG, "showNotice.callback", "noticeConfig:" + noticeContent);
				// No content for this show time means no notice, so the lock is released and the
				// provider is finished here.
				if (noticeContent == null) {
					sdkViewCtrl.release();
					finishNotice();
				} else {
					sdkViewCtrl.runWithActivity(new Callback<Activity>() {
						@Override
						public void callback(Integer eventType, Activity activity) {
							showNoticeDialog(noticeContent, activity);
						}
					});
				}
			}
		};
		// A cache hit calls the callback synchronously, so it can run before this method returns.
		NoticeHelper.loadNoticeConfig(notice.getShowTime(), callback);
	}

	/**
	 * 结束公告，通知登记公告的provider
	 */
	void finishNotice() {
		if (callbackEnabled && notice!=null) {
			// onClosed is posted to the main handler, so it runs after the current call stack
			// unwinds. The else log also fires when callbacks are merely disabled.
			GameConfig.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					notice.onClosed();
				}
			});
		}else{
			Logger.error(TAG, "onExeption", "curNotice为空，无法知道后续操作");
		}
		noticeShowing = false;
	}
	
	/**
	 * 显示从远程服务器下载下来的内容<br>
	 * 显示的内容根据时机而定，由NoticeRepository按时机提供显示Provider
	 * 
	 * @param showTime 公告的显示时机，登录前、登录后
	 */
	public void showNotice(String showTime) {
		Logger.debug(TAG, "showNotice", "showTime：" + showTime);

		// A request made while a notice is showing is dropped, not queued.
		if (noticeShowing) {
			Logger.debug(TAG, "showNotice", "aborded, Notice is showing");
		}else {
			// Set before the provider lookup so that nested calls are refused. Every path out must
			// clear it again through finishNotice or onDismiss.
			noticeShowing = true;
			notice = NoticeRepository.getNotice(showTime);
			if (notice!=null) {
				requestNoticeContent();
				// 注册界面Activity的事件监听callback
				SdkViewCtrl.getInstance().setCallbackListener(activityCallback);
			} else {
				Logger.error(TAG, "showNotice", "curNotice 为空，检查是否未在工厂中生产");
				finishNotice();
			}
		}
	}

	/**
	 * 当公告消失
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		//关闭公告
		// 先释放界面, 公告结束的回调在其后执行
		SdkViewCtrl.getInstance().release();
		// Captured so the posted runnable calls the provider that was closing, even if showNotice
		// replaces notice before the runnable runs.
		final NoticeProvider closed = this.notice;
		if (callbackEnabled && closed != null) {
			GameConfig.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					closed.onClosed();
				}
			});
		}

		// A remote content view is stopped when the dialog closes.
		View contentView = this.dialog.getContentView();
		if (contentView instanceof RemoteNoticeElement) {
			((RemoteNoticeElement) contentView).stop();
		}

		// 不再监听之前的事件
		SdkViewCtrl.getInstance().setCallbackListener(null);
		noticeShowing = false;
	}
}
