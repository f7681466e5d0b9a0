/*
 * Chooses, builds and shows one exit dialog at a time, and stores server-sent contents for it.
 * show picks a config through getValidConfig, which reads the server contents (topped up with
 * default entries of types the server lacks), sorts them by descending priority and takes the
 * first whose type passes checkCondition; a server pick is then filled from the default layout of
 * its type. The chosen items become a view group inside a UniDialogCtrl, whose show and dismiss
 * listeners report stats keyed by the static dialogType. Static fields hold the open dialog, the
 * caller's callback and caches of the contents, which saveContentConfig clears after writing a new
 * file.
 */
package cn.uc.gamesdk.core.exdialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.ViewGroup;

import cn.uc.gamesdk.core.account.widget.BaseWidgetCtrl;
import cn.uc.gamesdk.core.advert.AdvElementFactory;
import cn.uc.gamesdk.core.resource.DefaultResources;
import cn.uc.gamesdk.core.resource.ServerResources;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.consts.CommonConst;
import cn.uc.gamesdk.lib.model.notice.NoticeRecord;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatFlagLogger;
import cn.uc.gamesdk.lib.log.StatReporter;
import cn.uc.gamesdk.lib.util.IoUtils;
import cn.uc.gamesdk.lib.util.app.AppUtils;
import cn.uc.gamesdk.lib.util.text.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitDialogCtrl extends BaseWidgetCtrl {
	private final static String TAG = "ExitDialogCtrl";
	/**
	 * Type of the config last chosen by getValidConfig; the show listener and the stat getters
	 * read it to pick their names, and nothing resets it when the dialog closes.
	 */
	public static int dialogType = 0;
	/**
	 * Values of a config's "type" field: checkCondition always passes TYPE_NORMAL, passes TYPE_NG
	 * only when a named package is missing, and rejects every other value.
	 */
	public static class ExitDialogType {
		public final static int TYPE_UNKNOWN = 0;
		public static final int TYPE_NORMAL = 1;
		public static final int TYPE_NG = 2;
	}
	/**
	 * Same name as the layout file that UniDialogCtrl reads.
	 */
	public final static String LAYOUT_FILE_NAME = "exitDialogLayoutConfig.json";
	/**
	 * Read from both the server and the default resources, and written by saveContentConfig.
	 */
	public final static String CONTENTS_FILE_NAME = "exitDialogContentsConfig.json";
	/**
	 * Where ServerResources reads the server contents: the files dir of GameConfig.context.
	 */
	private static String contentsFilePath() {
		return GameConfig.context.getFilesDir()
			.toString()
			+ File.separator + CONTENTS_FILE_NAME;
	}

	/**
	 * Raw default contents text, read by getDefaultContent and kept afterwards; while the read
	 * returns null it stays null and is read again on the next call.
	 */
	private static String defaultContentsJson;
	/**
	 * Server contents merged with the missing default types, built lazily by getServerExitContent
	 * and cleared by saveContentConfig so the next read rebuilds it.
	 */
	private static String serverContentsJson;
	/**
	 * Parsed, priority-sorted server-side config list reused across shows; its JSONObjects are the
	 * same ones that combineDefaultLayout fills in place.
	 */
	private static ArrayList<JSONObject> contentsCache;
	
	/**
	 * The dialog built by showExitDialog; it is null once closeDialog has run, and show checks it
	 * to refuse a second dialog while one is showing.
	 */
	private static UniDialogCtrl dialog;
	/**
	 * Callback passed to show; closeDialog answers it with code -2 and the exit flag.
	 */
	private static Callback<Boolean> callback;
	
	/**
	 * Sorts the list in place by descending "priority", with a missing priority counting as 0, and
	 * returns the same list; null stays null. Example: priorities 1, 5 and none sort as 5, 1,
	 * none. Equal priorities keep their order because Collections.sort is stable.
	 */
	private static ArrayList<JSONObject> sortByPriority(
			ArrayList<JSONObject> configs) {
		Logger.debug(TAG, "orderConfig", "");
		ArrayList<JSONObject> result = configs;
		if (configs == null) {
			result = null;
		} else {
			Collections.sort(result, new Comparator() {

				@Override
				public int compare(Object lhs, Object rhs) {
					return compareConfigs((JSONObject) lhs, (JSONObject) rhs);
				}

				private int compareConfigs(JSONObject lhs, JSONObject rhs) {
					int lval = lhs.optInt("priority");
					int rval = rhs.optInt("priority");
					return rval - lval;
				}

			});
		}
		return result;
	}

	/**
	 * Fills the server config with values from the default entry of the same type, changing and
	 * returning the same object; a config with no type, or whose type has no default entry, is
	 * returned untouched.
	 */
	private static JSONObject combineDefaultLayout(JSONObject config) {
		Logger.debug(TAG, "combineDefaultLayout", "");
		JSONObject result = config;
		JSONObject defaultConfig;
		int type = config.optInt("type", -1);
		if (type == -1) {
			// type都未指定，怎么combine
			Logger.error(TAG, "combineDefaultLayout", "缺少Type");
		} else {
			defaultConfig = findDefaultConfig(type);
			if (defaultConfig != null) {
				result = mergeLayout(config, defaultConfig);
			}
		}
		return result;
	}

	/**
	 * Fills jsonObject from defaultConfig, then walks the nested "items" arrays pairwise by index,
	 * but only when both arrays have the same length. Example: server items [a, b] against default
	 * [A, B] merge a with A and b with B; server [a] against [A, B] merges nothing below this
	 * level.
	 */
	private static JSONObject mergeLayout(JSONObject jsonObject, JSONObject defaultConfig) {
		JSONObject result = setDefaultValues(jsonObject, defaultConfig);

		JSONArray itemContent = result.optJSONArray("items");
		if (itemContent != null) {
			JSONArray defaultItemContent = defaultConfig.optJSONArray("items");
			if (defaultItemContent != null && itemContent.length() == defaultItemContent.length()) {
				for (int i = 0; i < itemContent.length(); i++) {
					JSONObject value = itemContent.optJSONObject(i);
					JSONObject defaultValue = defaultItemContent
							.optJSONObject(i);

					JSONObject r = mergeLayout(value, defaultValue);
					try {
						// r is the same object as value, because the fill happens in place, so
						// this put leaves the slot pointing at the same item.
						itemContent.put(i, r);
					} catch (JSONException e) {
						Logger.error(TAG, "combineDefaultLayout", "替换出错");
					}
				}
				try {
					result.put("items", itemContent);
				} catch (JSONException e) {
				}
			}
		}
		return result;
	}

	/**
	 * Refuses while a dialog built here is still showing, so the first caller's callback is not
	 * replaced; otherwise stores the callback for closeDialog and starts from the server config.
	 */
	public synchronized static void show(Activity activity, Callback<Boolean> callback) {
		Logger.debug(TAG, "show", "");
		if (dialog != null && dialog.isShowing()) {
			Logger.error(TAG, "show ", "show exit dialog abord");
		} else {
			ExitDialogCtrl.callback = callback;
			showExitDialog(activity, callback, false);
		}
	}

	@SuppressLint("NewApi")
	private static void showExitDialog(final Activity activity, final Callback<Boolean> callback,boolean useDefault) {
		Logger.debug(TAG, "showExitDialog", "" + (useDefault?"默认":"下发")+"配置");
		// Falls back once to the bundled default config when the server config yields nothing
		// usable; the useDefault flag stops further recursion. When the default yields nothing
		// too, the caller hears false, as for a dialog closed without exiting.
		JSONObject config = getValidConfig(useDefault);
		if (config == null) {
			Logger.error(TAG, "showExitDialog", "配置读取出错");
			if(!useDefault){
				showExitDialog(activity, callback, true);
			} else if (callback != null) {
				callback.callback(-2, false);
			}
			return;
		}
		Logger.debug(TAG, "showExitDialog", "config:" + config);
		JSONArray items = config.optJSONArray("items");
		if (items == null) {
			Logger.error(TAG, "showExitDialog", "items格式错误，需要jsonArray");
			if(!useDefault){
				showExitDialog(activity, callback, true);
			} else if (callback != null) {
				callback.callback(-2, false);
			}
			return;
		}
		// Gives every item, at any nesting depth, a "from" value before views are built from the
		// items.
		addBusinessFrom(items);
		ViewGroup container = AdvElementFactory.createGroup(activity, null, items);
		// A null layout config makes UniDialogCtrl read the layout file itself, trying the server
		// copy first and then the default copy.
		dialog = new UniDialogCtrl(activity, null);
		
		// A dismiss that does not come through closeDialog(true), such as the back key when the
		// layout allows cancelling, is reported as a cancel with a false exit flag.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				closeDialog(false);
			}
		});
		
		// Reports the show stat for the chosen type and logs one flag code for TYPE_NG and another
		// for every other type.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				String statStr = getShowStat();
				if (statStr != null) {
					StatReporter.report(statStr, true);
				}
				StatFlagLogger.log(dialogType == ExitDialogType.TYPE_NG ? 113001
						: 114001);
			}
		});
		dialog.showView(container);
	}
	
	/**
	 * Each record's content is one entry of the contents config.
	 */
	public static void saveContentList(List<NoticeRecord> contentList){
		JSONArray contents = new JSONArray();
		for (NoticeRecord record : contentList) {
			// A record whose content is not a JSON object is logged and skipped; when none parse,
			// nothing is written and the caches are kept.
			try {
				contents.put(new JSONObject(record.getContent()));
			} catch (JSONException e) {
				Logger.error(TAG, "saveContentList", "内容格式有误:" + record.getContent());
			}
		}
		if(contents.length() > 0){
			saveContentConfig(contents);
		}
	}

    /**
     * Merges the new entries into the stored server file by "type": a matching type is replaced in
     * place, an unseen type is appended. An old file that does not parse is replaced by the new
     * entries.
     */
    public static synchronized void saveContentConfig(JSONArray content) {
    	Logger.debug(TAG, "saveSimpleContentConfig", "");
        if (content == null || content.length() == 0) {
        	Logger.error(TAG, "saveSimpleContentConfig", "要保存的配置为空");
        	return;
        }
        JSONArray newContent = content;
        // The merge base is the stored server file only, not the default entries that
        // getServerExitContent adds on read.
        String oldContentText = ServerResources.readServerFile(CONTENTS_FILE_NAME);
        if (StringUtils.isNotEmpty(oldContentText)) {
            // 与本地已有配置合并，解析失败时不写入
            JSONArray old = null;
            try {
                // Example: stored [{type 1}, {type 2}] and new [{type 2 B}, {type 3}] give [{type
                // 1}, {type 2 B}, {type 3}]. Within one batch, a later entry of a repeated type
                // replaces the earlier one, because it matches the slot that entry took.
                old = new JSONArray(oldContentText);
                for (int i = 0; i < content.length(); i++) {
                    JSONObject newObj = content.optJSONObject(i);
                    boolean oldContainsNew = false;
                    for (int j = 0; j < old.length(); j++) {
                        JSONObject oldObj = old.optJSONObject(j);
                        // Entries without a type compare as type 0, so such entries replace one
                        // another.
                        if (newObj.optInt("type") == oldObj.optInt("type")) {
                            old.put(j, newObj);
                            oldContainsNew = true;
                            break;
                        } else {
                            continue;
                        }
                    }
                    if (!oldContainsNew) {
                        old.put(newObj);
                        Logger.debug(TAG, "saveSimpleContentConfig", "下发了新的配置");
                    }
                }
            } catch (JSONException e) {
            	Logger.debug(TAG, "saveSimpleContentConfig", "下发配置与本地配置替换出错");
            }
            newContent = old != null ? old : content;
        }

        if (newContent != null) {
            FileOutputStream fos = null;
            try {
                // Deleting and recreating the file makes the write replace all the old contents;
                // getBytes uses the platform default charset.
                File f = new File(contentsFilePath());
                if (f.exists()) {
                    f.delete();
                }
                f.createNewFile();
                fos = new FileOutputStream(f);

                byte[] data = newContent.toString().getBytes();
                fos.write(data);
                fos.flush();
            } catch (Exception e) {
            	// The write failure is only reported; the caches below are still cleared, so the
            	// next read uses whatever file is left.
            	Logger.report(TAG, "saveSimpleContentConfig", "io", "无法将 "
                        + newContent.toString() + " 写入到" + contentsFilePath() + "的文件中", e,
                        2, CommonConst.MVE);
            } finally {
                IoUtils.closeQuietly(fos);
            }
        }
        // Dropping both caches makes the next show rebuild the merged text and the sorted list
        // from the new file.
        serverContentsJson = null;
        contentsCache = null;
	}

	/**
	 * Reports exit or cancel stats, dismisses, then calls back with -2 and whether it was an exit.
	 * Fields are cleared last, so the dismiss listener's nested call finds dialog still
	 * set; the null check only guards later calls.
	 */
	public synchronized static void closeDialog(boolean isExitEvent) {
		if (dialog != null) {
			String statStr;
			// dialogType still holds the type chosen for this dialog, and it picks between the
			// exit and cancel stat names.
			if (isExitEvent) {
				statStr = getExitStat();
			} else {
				statStr = getCancelStat();
			}
			Logger.debug(TAG, "close", "statStr:" + statStr);
			if (statStr != null) {
				StatReporter.report(statStr, true);
			}
			dialog.dismissDialog();
			
			if(callback != null){
				callback.callback(-2, isExitEvent);
			}
			dialog = null;
			callback = null;
		}
		
	}
	
	/**
	 * Only TYPE_NORMAL and TYPE_NG can pass; any other value, including a missing type read as 0,
	 * is rejected and its config is skipped.
	 */
	private static boolean checkCondition(int dialogType) {
		boolean result = false;
		Logger.debug(TAG, "checkCondition", "dialogType：" + dialogType);
		switch (dialogType) {
		case ExitDialogType.TYPE_NORMAL:
			result = true;
			break;
		case ExitDialogType.TYPE_NG:
			// NG条件：九游未安装
			boolean gameInstalled = is9GameInstalled();
			result = !gameInstalled;
			break;
		default:
			break;
		}
		return result;
	}
	
	/**
	 * Reads and parses the default contents file on every call instead of using the cached default
	 * text. Returns its first entry of the given type, or null when the file is empty, does not
	 * parse or has no such entry.
	 */
	private static JSONObject findDefaultConfig( int type) {
		JSONObject result = null;
		String defaultText = DefaultResources.readDefaultFile(CONTENTS_FILE_NAME);
		if (!StringUtils.isEmpty(defaultText)) {
			JSONArray def;
			try {
				def = new JSONArray(defaultText);
			} catch (JSONException e) {
				Logger.error(TAG, "combineDefaultValue", "默认配置转换JSON失败");
				return result;
			}
			JSONObject d = null;
			for (int i = 0; i < def.length(); i++) {
				d = def.optJSONObject(i);
				if (d.optInt("type") == type) {
					break;
				}
			}
			// When nothing matched, the loop leaves d at the last entry, so the type is checked
			// again before d is used.
			if (d != null && d.optInt("type") == type) {
				result = d;
			} else {
				Logger.error(TAG, "combineDefaultValue", "未找到指定type的默认值:" + type);
			}
		}
		return result;
	}

	/**
	 * Copies each default key whose value reads as an int into result where result lacks the key
	 * or holds -1, then copies "st" when result has none; works on and returns the same result
	 * object. Because -1 means absent on both sides, a default of -1 is never copied and a server
	 * value of -1 is always overwritten. Values that are not numbers, such as the "items" array,
	 * are skipped here. Example: default {w: 300, st: "x"} with server {w: -1} gives {w: 300, st:
	 * "x"}.
	 */
	private static JSONObject setDefaultValues(JSONObject jsonObject,
			JSONObject defaultConfig) {
		JSONObject result = jsonObject;
		if (defaultConfig != null && result != null) {
			Iterator<String> defaultKeyIterator = defaultConfig.keys();
			while (defaultKeyIterator.hasNext()) {
				String key = defaultKeyIterator.next();
				int defaultValue = defaultConfig.optInt(key, -1);
				if (defaultValue != -1) {
					int value = result.optInt(key, -1);
					if (value == -1) {
						try {
							result.put(key, defaultValue);
						} catch (JSONException e) {
							Logger.error(TAG, "setDefaultValue", "设置默认值失败 key:" + key);
						}
					}
				}
			}
			// Only a missing "st" takes the default; a server "st", even an empty one, is kept.
			String st = result.optString("st", null);
			String defaultSt = defaultConfig.optString("st", null);
			if (st == null && defaultSt != null) {
				try {
					result.put("st", defaultSt);
				} catch (JSONException e) {
					Logger.error(TAG, "setDefaultValue", "设置默认ST失败 defaultSt:"
							+ defaultSt);
				}
			}
		}
		return result;
	}
	
	/**
	 * Walks the configs in priority order and returns the first whose type passes checkCondition,
	 * storing that type in dialogType. Returns null when the list is missing or no entry passes,
	 * and dialogType then keeps its earlier value. Picks from the default list are returned as
	 * read; picks from the server list are filled from the default layout of their type.
	 */
	private static JSONObject getValidConfig( boolean useDefaultConfig) {
		JSONObject result = null;
		ArrayList<JSONObject> configs = getContentList(useDefaultConfig);
		if(configs != null){
			Iterator<JSONObject> it = configs.iterator();
			JSONObject preConfig = null;
			int type = ExitDialogType.TYPE_UNKNOWN;
			while(it.hasNext()){
				preConfig = it.next();
				type = preConfig.optInt("type");
				if(checkCondition(type)){
					result = preConfig;
					Logger.debug(TAG, "getValidConfig", "valid dialog type：" + type);
					dialogType = type;
					if(!useDefaultConfig){
						 result = combineDefaultLayout(result);
					}
					break;
				}
			}
		}
		
		if (result == null) {
			Logger.error(TAG, "getValidConfig", "所有条件均不满足");
		}
		return result;
	}

	/**
	 * Gives each item without a non-empty "from" the value "sdk_quit" and recurses into its
	 * "items", changing the array in place. Example: [{items: [{}]}] becomes [{from: sdk_quit,
	 * items: [{from: sdk_quit}]}].
	 */
	private static void addBusinessFrom(JSONArray jsonArray) {
		if (jsonArray != null) {
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.optJSONObject(i);
					String from = item.optString("from");
					if (StringUtils.isEmpty(from)) {
						item.put("from", "sdk_quit");
					}
					JSONArray itemJsonArray = item.optJSONArray("items");
					if (itemJsonArray != null) {
						addBusinessFrom(itemJsonArray);
					}
				}
			} catch (JSONException e) {
				Logger.error(TAG, "addBusiFrom", "设置business入口from参数失败");
			}
		}
	}

	/**
	 * Asks AppUtils whether the package named in the call is installed; checkCondition uses the
	 * answer for TYPE_NG.
	 */
	private static boolean is9GameInstalled() {
		boolean result = AppUtils.isInstalled("cn.ninegame.gamemanager");
		Logger.debug(TAG, "is9GameExist", "result：" + result);
		return result;
	}


	
	/**
	 * Builds the server contents once: the stored server array, followed by every default entry
	 * with a non-zero type that the server array lacks. Example: server types [2] and default
	 * types [1, 2] give [server 2, default 1]. An empty or unparsable server file leaves the
	 * default text in use instead.
	 */
	private static String getServerExitContent(){
		Logger.debug(TAG, "getServerExitContent", "");
		if(serverContentsJson == null){
			Logger.debug(TAG, "getServerExitContent", "初始化下发配置");
			String serverExit = ServerResources.readServerFile(CONTENTS_FILE_NAME);
			if(StringUtils.isNotEmpty(serverExit)){
				try {
					JSONArray exitArray = new JSONArray(getDefaultContent());
					JSONArray downloadArray = new JSONArray(serverExit);
					
					for(int i=0;i<exitArray.length();i++){
						JSONObject exitObj = exitArray.optJSONObject(i);
						int exitType = exitObj.optInt("type");
						// Default entries without a type read as 0 and are never added.
						if(exitType == 0){
							continue;
						}
						
						boolean isExists = false;
						for(int j=0;j<downloadArray.length();j++){
							JSONObject downObj = downloadArray.optJSONObject(j);
							int downType = downObj.optInt("type");
							if(downType == exitType){
								isExists = true;
								break;
							}
						}
						if(!isExists){
							downloadArray.put(exitObj);
						}
					}
					serverContentsJson = downloadArray.toString();
				} catch (JSONException e) {
					
					Logger.error(TAG, "getServerExitContent", "解析下发退出框配置出错");
				}
			}
			// When the default text is null as well, the field stays null and the next call tries
			// again.
			if(serverContentsJson == null){
				serverContentsJson = getDefaultContent();
			}
		}
		
		return serverContentsJson;
	}
	
	/**
	 * The default-side list is parsed and sorted afresh on each call. The server-side list is
	 * built once and kept in contentsCache until saveContentConfig clears it; a null result is not
	 * cached, so a failed read is tried again.
	 */
	private static ArrayList<JSONObject> getContentList(boolean isDefault){
		if (isDefault) {
			return sortByPriority(readContentConfig(true));
		}
		if(contentsCache == null){
			contentsCache = readContentConfig(isDefault);
			contentsCache = sortByPriority(contentsCache);
		}
		return contentsCache;
	}
	
	private static String getDefaultContent(){
		if(defaultContentsJson == null){
			Logger.debug(TAG, "getServerExitContent", "初始化默认配置");
			defaultContentsJson = DefaultResources.readDefaultFile(CONTENTS_FILE_NAME);
		}
		return defaultContentsJson;
	}

	/**
	 * Parses the chosen text as a JSON array and keeps only its object entries. Returns null for
	 * empty or unparsable text, and an empty list for an array with no objects, which
	 * getValidConfig then treats as no valid config.
	 */
	private static ArrayList<JSONObject> readContentConfig(boolean isDefault) {
		ArrayList<JSONObject> result;
		Logger.debug(TAG, "readContentConfig", "读取"+(isDefault?"默认":"下发")+"配置");
		String contentText;
		if(isDefault){
			contentText = getDefaultContent();
		}else{
			contentText = getServerExitContent();
		}
		JSONArray contentArray = null;
		if (StringUtils.isEmpty(contentText)) {
			result = null;
		} else {
			try {
				contentArray = new JSONArray(contentText);
			} catch (JSONException e) {
				Logger.error(TAG, "readContentConfig", "配置文件内容格式有误");
				return null;
			}
			result = new ArrayList<JSONObject>();
			for(int i=0;i<contentArray.length();i++){
				JSONObject jsonObject = contentArray.optJSONObject(i);
				if(jsonObject != null){
					result.add(jsonObject);
				}
			}
		}
		return result;
	}
	
	/**
	 * Each stat getter returns a name only for TYPE_NG or TYPE_NORMAL and null for any other type,
	 * and callers skip reporting when they get null.
	 */
	private static String getCancelStat() {
		String statStr = null;
		if (dialogType == ExitDialogType.TYPE_NG) {
			statStr = "st_exitdialog_ng_cancel_c";
		} else if (dialogType == ExitDialogType.TYPE_NORMAL) {
			statStr = "st_exitdialog_normal_cancel_c";
		}
		return statStr;
	}

	private static String getExitStat() {
		String statStr = null;
		if (dialogType == ExitDialogType.TYPE_NG) {
			statStr = "st_exitdialog_ng_exit_c";
		} else if (dialogType == ExitDialogType.TYPE_NORMAL) {
			statStr = "st_exitdialog_normal_exit_c";
		}
		return statStr;
	}

	private static String getShowStat() {
		String statStr = null;
		if (dialogType == ExitDialogType.TYPE_NG) {
			statStr = "st_exitdialog_ng_p";
		} else if (dialogType == ExitDialogType.TYPE_NORMAL) {
			statStr = "st_exitdialog_normal_p";
		}
		return statStr;
	}
}
