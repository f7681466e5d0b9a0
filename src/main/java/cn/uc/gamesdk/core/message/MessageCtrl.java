/*
 * Fetches notice messages from the server, turns them into NoticeRecord objects, saves them, hands
 * them to the in-memory store and reports each one. fetchMessages and fetchMessagesWithEvent
 * differ only in the request body: the client's foreground or background state, or an optional
 * event name plus an install flag. Both bodies send the stored svrParam, and a successful response
 * overwrites it before the messages are parsed. Parsed records are saved, dispatched and reported,
 * in that order. Dispatching may rewrite a record's display scene and posts a bubble broadcast on
 * the main handler for records with a business.
 */
package cn.uc.gamesdk.core.message;

import android.content.Intent;

import cn.uc.gamesdk.core.q.display.DisplayModeMgr;
import cn.uc.gamesdk.core.q.display.MessageIdList;
import cn.uc.gamesdk.core.q.display.MessageStore;
import cn.uc.gamesdk.core.notice.DisplayFlags;
import cn.uc.gamesdk.core.view.ForegroundMonitor;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.db.AccountFlowManager;
import cn.uc.gamesdk.lib.request.builder.JsonParamsBuilder;
import cn.uc.gamesdk.lib.model.notice.NoticeRecord;
import cn.uc.gamesdk.lib.log.StatEvent;
import cn.uc.gamesdk.lib.log.StatReporter;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.ApiResult;
import cn.uc.gamesdk.lib.net.UrlBuilder;
import cn.uc.gamesdk.lib.session.ParamUtils;
import cn.uc.gamesdk.lib.util.apk.ApkUtils;
import cn.uc.gamesdk.lib.util.text.StringUtils;
import cn.uc.gamesdk.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCtrl {
	
	private static final String TAG = "MessageCtrl";
	
	/**
	 * Values are read when build() runs, not when the builder is made. "event" is left out when
	 * empty. A JSONException is only printed, so whatever was put before it is still sent.
	 */
	private static JsonParamsBuilder createEventParams(final String event) {
		return new JsonParamsBuilder() {
			@Override
			public JSONObject build() {
				JSONObject json = new JSONObject();
				try {
					json.put("sid", GameConfig.sid);
					json.put("svrParam", ParamUtils.getSvrParam());
					if (StringUtils.isNotEmpty(event)) {
						json.put("event", event);
					}
					json.put("ngAppInstalled", ApkUtils.isInstalled("cn.ninegame.gamemanager"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return json;
			}
		};
	}

	/**
	 * Returns null when the result failed or has no data, when "msgs" is missing or empty, or when
	 * any exception is thrown. Otherwise it returns a list, which is empty if every entry lacks
	 * "msgId". Absent optional fields become 0 or "".
	 */
	public static List<NoticeRecord> getMessages(ApiResult msgsResult,int source) {
		try {
			if (msgsResult != null && msgsResult.isSuccess() && msgsResult.getData() != null) {
				JSONObject json = msgsResult.getData();
				JSONArray msgs = json.optJSONArray("msgs");
				if (msgs != null && msgs.length() > 0) {
					boolean hitConfigInfo = false;
					List<NoticeRecord> tips = new ArrayList<NoticeRecord>();
					// Records whose msgType is in this list get source 0 instead of the passed-in
					// source. For example, if the list holds 5 and msgType is 5, source becomes 0
					// whatever appId was. "0" selects the templates whose type is "0".
					List<Integer> configMsgTypes = MessageIdList.getIds();
					List<String> configTmplNames = DisplayModeMgr.getInstance().getTemplateNames("0");
					for (int i = 0; i < msgs.length(); i++) {
						JSONObject msg = msgs.optJSONObject(i);
						if (msg == null || !msg.has("msgId")) {
							continue; // 一条格式有误的消息不影响其它消息
						}
						NoticeRecord tip = new NoticeRecord();
						tip.setMsgId(msg.getString("msgId"));
						tip.setMsgType(msg.optInt("msgType"));
						tip.setSource(source);
						tip.setContent(msg.optString("content"));
						tip.setStartTime(msg.optLong("startTime"));
						tip.setEndTime(msg.optLong("endTime"));
						tip.setDisplayTime(msg.optInt("displayTime"));
						tip.setDisplayDelayTime(msg.optInt("displayDelayTime", 0));
						tip.setHasRead(msg.optInt("hasRead"));
						tip.setHasShow(msg.optInt("hasShow"));
						tip.setTemplate(msg.optString("template"));
						tip.setDisplayScene(msgs.getJSONObject(i).optInt("displayScene"));
						tip.setBusiness(msg.optString("business"));
						// receiveTime comes from the local clock at parse time, and every record
						// starts with status 0.
						tip.setReceiveTime(System.currentTimeMillis());
						tip.setStatus(0);
						if(GameConfig.gameParams != null){
							tip.setGameId(GameConfig.gameParams.getGameId());
						}
						if (configMsgTypes.contains(tip.getMsgType())) {
							tip.setSource(0);
						}
						tips.add(tip);
						if (configTmplNames.contains(tip.getTemplate())) {
							hitConfigInfo = true;
						}
					}
					// The flag is set once, after the loop, when any record's template is one of
					// the type "0" names. It is never cleared here.
					if (hitConfigInfo) {
						DisplayFlags.setShown(true);
					}
					return tips;
				}
			}
		} catch (Exception e1) {

		}
		return null;
	}
	
	public static void fetchMessages(String requestCode, String requestUrl) {
		requestMessages(requestCode, requestUrl, createStateParams());
	}
	
	/**
	 * source is GameConfig.appId at call time. A missing or unreadable svrParam is ignored, so the
	 * messages are still processed.
	 */
	private static void requestMessages(String requestCode, String requestUrl, JsonParamsBuilder paramsBuilder) {
		int source = GameConfig.appId;
		String url = UrlBuilder.build(requestCode, requestUrl);
		ApiResult result = ApiClient.request(url, requestCode, paramsBuilder, "core_4.3.4");
		if (result != null && result.isSuccess() && result.getData() != null) {
			if (result.getData() != null) {
				try {
					ParamUtils.saveSvrParam(result.getData().getString("svrParam"));
				} catch (Exception e) {
				}
			}
			// Records are saved before dispatch, so the scene rewrite in dispatchMessages happens
			// after saveMessages has run.
			List<NoticeRecord> list = getMessages(result, source);
			if (list != null) {
				saveMessages(list);
				dispatchMessages(list);
				reportMessages(list);
			}
		}
	}
	
	public static void fetchMessagesWithEvent(String requestCode, String requestUrl, String event) {
		requestMessages(requestCode, requestUrl, createEventParams(event));
	}
	
	/**
	 * Iterates a copy of the list and sends one stat event per record, carrying its msgId.
	 */
	private static void reportMessages(List<NoticeRecord> list) {
		List<NoticeRecord> tmpTips = new ArrayList<NoticeRecord>();
		tmpTips.addAll(list);
		Iterator<NoticeRecord> mIterator = tmpTips.iterator();
		while (mIterator.hasNext()) {
			NoticeRecord tip = mIterator.next();
			StatEvent event = new StatEvent(400001, 7);
			event.addParam("msgId", tip.getMsgId());
			StatReporter.report(event);
		}
	}
	
	/**
	 * clientState is 0 when the app is in the foreground and 1 when it is in the background (see
	 * RunningState).
	 */
	private static JsonParamsBuilder createStateParams() {
		return new JsonParamsBuilder() {
			@Override
			public JSONObject build() {
				JSONObject json = new JSONObject();
				try {
					json.put("sid", GameConfig.sid);
					json.put("clientState",getRunningState());
					json.put("svrParam", ParamUtils.getSvrParam());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return json;
			}
		};
	}
	
	private static void saveMessages(List<NoticeRecord> records) {
		AccountFlowManager.getInstance().saveNotices(records);
	}
	private static int getRunningState() {
		RunningState runningState = ForegroundMonitor.getInstance().isForeground() ? 
				RunningState.RUNNING_FG : RunningState.RUNNING_BG;
		return runningState.getCode();
	}
	
	/**
	 * isAirMode is worked out once per batch: it is true when the network is unavailable or the
	 * app is in the foreground. In that case every record with msgType 100 is given displayScene
	 * 301 before it is added to the store.
	 */
	private static void dispatchMessages(List<NoticeRecord> list) {
		Iterator<NoticeRecord> iter = list.iterator();
		boolean isAirMode = !ToastUtil.isNetworkAvailable() || ToastUtil.isAppForeground();
		while (iter.hasNext()) {
			NoticeRecord record = iter.next();
			if (isAirMode && record.getMsgType() == 100) {
				record.setDisplayScene(301);
			}
			MessageStore.getInstance().addRecord(record);
			// Only records with a non-empty business trigger a bubble broadcast.
			if (StringUtils.isNotEmpty(record.getBusiness())) {
				showBubble(record);
			}
		}
	}

	/**
	 * 通知菜单显示该业务的新消息提示
	 */
	private static void showBubble(final NoticeRecord record) {
		// The broadcast is posted to the main handler, so it is sent later on that thread with the
		// captured record.
		GameConfig.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent("uc.bubble.update.action");
				intent.putExtra("business", record.getBusiness());
				intent.putExtra("show", true);
				intent.putExtra("msgId", record.getMsgId());
				GameConfig.context.sendBroadcast(intent);
			}
		});
	}
	/**
	 * The codes are the clientState values sent by createStateParams.
	 */
	private enum RunningState {
		RUNNING_FG(0), RUNNING_BG(1);

		private final int code;

		private RunningState(int code) {
			this.code = code;
		}

		/**
		 * Expects the constant name, such as "RUNNING_BG". Any other string makes valueOf throw
		 * IllegalArgumentException.
		 */
		public static RunningState fromName(String state) {
			return RunningState.valueOf(RunningState.class, state);
		}

		public int getCode() {
			return code;
		}
	}
}
