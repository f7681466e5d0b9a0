/*
 * Gathers a finished download's stat log from DownloadProxy, adds common device and app fields,
 * and joins the map into a key=value string separated by backticks. That string is reported at
 * once when SdkCleanup.isReady is true and is cached under StatConst.DOWNLOAD otherwise.
 * fetchStatLogs reads the log once on the caller's thread. If the log is empty, a new thread
 * retries up to two more times, 200 ms apart. The callback gets code -2 and the map in both paths,
 * and the map may still be empty after the retries.
 */
package cn.uc.gamesdk.core.download;

import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.config.LogConfig;
import cn.uc.gamesdk.lib.consts.CommonConst;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.SdkCleanup;
import cn.uc.gamesdk.lib.log.StatCache;
import cn.uc.gamesdk.lib.log.StatConst;
import cn.uc.gamesdk.lib.log.StatReporter;
import cn.uc.gamesdk.lib.util.PermissionUtil;
import cn.uc.gamesdk.lib.util.net.NetworkUtils;
import cn.uc.gamesdk.lib.util.text.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class DownloadStatReporter {
	protected static final String LOG_TAG = DownloadStatReporter.class.getName();

	/**
	 * 获取指定格式当前时间
	 * 
	 * @return
	 */
	private static String currentTime() {
		// A new formatter is built on each call, because SimpleDateFormat is not thread-safe and
		// this runs on both the caller's thread and the retry thread.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		return sdf.format(new Date(System.currentTimeMillis()));
	}
	
	public static void fetchStatLogs(final Callback<Map<String, String>> callback,final long downloadId ) {
		final Map<String, String> stats = new HashMap<String, String>();
		final DownloadProxy provider = DownloadProxy.getInstance();
		
		// getStatLogs fills the map it is given; an empty map means the log is not ready yet.
		provider.getStatLogs(downloadId, stats);
		if (stats.size() != 0) {
			// 正常拿到日志就直接回调+打上报
			addDeviceInfo(stats);
			uploadStats(stats);
			callback.callback(-2, stats);
		}else{
			//new一个线程等待日志(最多重试两次), 取到则打点, 无论是否取到都回调
			new Thread(){
				public void run() {
					int nTryCount = 0;
					// Waits at most about 400 ms in total. An interrupt only cuts a sleep short,
					// and the loop goes on.
					while (nTryCount < 2) {
						// 睡眠200ms等待生成
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
						}
						// The map is cleared before each refill, so entries from an earlier read
						// do not mix with the new one.
						stats.clear();
						provider.getStatLogs(downloadId, stats);
						if (stats.size() != 0) {
							break;
						}
						nTryCount++;
						Logger.error(LOG_TAG,"stat","等了200ms获取到日志还是为空");
					}
					
					if (stats.size() != 0) {
						addDeviceInfo(stats);
						uploadStats(stats);
					}
					// In this path the callback runs on the background thread, not the caller's.
					callback.callback(-2, stats);
				};
			}.start();
		}
	}

	/**
	 * 拼接打点的公共字段
	 * 
	 * @param preds
	 */
	private static void addDeviceInfo(Map<String, String> preds) {
		// put replaces entries of the same name already in the log map; "ver" and "build" both get
		// the same constant.
		if (preds != null) {
			preds.put("ver", CommonConst.CLIENT_PARAM_KEY_VE);
			preds.put("build", CommonConst.CLIENT_PARAM_KEY_VE);
			preds.put("channel", GameConfig.channelId);
			preds.put("dn", LogConfig.getDn() + "");
			preds.put("api", android.os.Build.VERSION.SDK_INT + "");
			preds.put("model", android.os.Build.MODEL);
			preds.put("brand", android.os.Build.BRAND);
			preds.put("stm", currentTime());
			preds.put("net",
					NetworkUtils.getNetworkType(GameConfig.context) + "");
			preds.put("fr", "android");
			preds.put("ct", "ctDownload");
			preds.put("ev_ac", "act_download_task_stat");
			preds.put("mac", PermissionUtil.getMacAddress(GameConfig.context));
		}
	}
	
	/**
	 * 拼接成变量要求的格式 并上传
	 */
	private static void uploadStats(Map<String, String> stats) {
		String statStr = joinParams(stats);
		// joinParams gives null for an empty map, so nothing is reported or cached.
		if (StringUtils.isEmpty(statStr)) {
			Logger.debug(LOG_TAG, "stat", "下载模块打点日志为空,不上传");
		} else {
			if(SdkCleanup.isReady()){
				StatReporter.report(statStr);
			}else{
				StatCache.save(statStr, StatConst.DOWNLOAD);
			}
		}
	}

	/**
	 * 将Map对象格式化成字符串，key和value之间用=隔开，不同的k-v对之间用`隔开
	 * 比如k1=v1`k2=v2
	 * 
	 * @param params
	 * @return
	 */
	private static String joinParams(Map<String, String> params) {
		// Example: a map holding a=1 and b=2 builds "a=1`b=2`", and deleteCharAt drops the final
		// backtick to give "a=1`b=2". Pair order follows HashMap iteration, not insertion, and a
		// null value prints as "null".
		String result = null;
		if (params != null && params.size() != 0) {
			Iterator<String> iter = params.keySet().iterator();
			StringBuilder sb = new StringBuilder();
			while (iter.hasNext()) {
				String key = iter.next();
				String value = params.get(key);
				sb.append(key).append("=").append(value).append("`");
			}
			sb.deleteCharAt(sb.length() - 1);
			result = sb.toString();
		}
		return result;
	}
	
}
