/*
 * Starts a file download through DownloadProxy and passes its events on to listeners. start
 * prepares and checks the folder, builds a TaskParam, adds the anti-hijack extra when the switch
 * is on, and creates the task. dispatchCreateResult then acts on the result code: on 10000 it
 * records url→id in a static map, applies a content-type blacklist from remote config, registers
 * this task, starts it, sets its status and adds an https resource. On 10003, another task already
 * owns the URL, so this one joins it as a listener. Each event goes to `listener` and then to the
 * `listeners` set. onFail, onStop and onSuccess free the URL entry, and onFinish detaches this
 * task from its parent.
 */
package cn.uc.gamesdk.core.download;

import cn.uc.downloadlib.parameter.Constant;
import cn.uc.downloadlib.parameter.GetTaskId;
import cn.uc.downloadlib.parameter.ServerResourceParam;
import cn.uc.downloadlib.parameter.TaskParam;
import cn.uc.downloadlib.parameter.TaskParamExtra;
import cn.uc.gamesdk.core.updategame.UpdateInfo;
import cn.uc.gamesdk.lib.collection.FeatureSwitches;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.config.RemoteConfig;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.BrowserUtil;
import cn.uc.gamesdk.lib.util.ToastUtil;
import cn.uc.gamesdk.lib.util.UrlUtil;
import cn.uc.gamesdk.lib.util.text.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTask implements DownloadListener, ListenableTask {
	/**
	 * Uses the runtime class, so subclasses log under their own name.
	 */
	protected final String logTag = getClass().getSimpleName();
	/** 事件监听 */
	protected DownloadListener listener;
	private DownloadListener parentListener;
	/**
	 * Created lazily by addListener and null until the first add; it holds tasks that joined this
	 * one for the same URL.
	 */
	private Set<DownloadListener> listeners;
	/** 下载文件存放文件夹 */
	private String saveFolder;
	/** 文件名 */
	private String fileName;
	/** 下载的Url */
	private String url;
	/** 下载的任务id */
	private static Map<String, Long> downloadIds = Collections
			.synchronizedMap(new HashMap<String, Long>());
	/** 增量升级Info，可以为Null */
	private UpdateInfo updateInfo;

	/**
	 * 根据url找到downloadID
	 * 
	 * @param url
	 * @return -1, 没找到
	 */
	private long getTaskIdByUrl(String url) {
		// Returns -1 when the URL has no entry, for example after the owning task failed, stopped
		// or succeeded and removed it.
		Long id = downloadIds.get(url);
		return id == null ? -1 : id;
	}

	/**
	 * 创建任务返回后的处理
	 * 
	 * @param errcode
	 *            返回的错误码
	 * @param downloadId
	 *            返回的任务id，可能为-1
	 * @param tp
	 *            任务的参数
	 */
	private void dispatchCreateResult(int errcode, long downloadId, TaskParam tp) {
		Logger.debug(logTag, "dispatchCreateResult",
				"createResult:" + ErrorCodes.getInstance().getMessage(errcode));
		// 10000 is handled as created, 10003 as already in the list, and any other code as a
		// failure passed to listeners.
		switch (errcode) {
		case 10000:
			downloadIds.put(url, downloadId);
			setContentTypeBlacklist(downloadId);
			registerAndStart(tp, downloadId);
			setTaskStatus(downloadId);
			setHttpsResource(downloadId);
			break;
		case 10003:
			// 任务已经在下载列表中
			long downloadIdExist = getTaskIdByUrl(url);
			Logger.debug(logTag, "dispatchCreateResult", "下载任务已经存在,DownloadID:"
					+ downloadIdExist);
			DownloadListener existTask = DownloadProxy.getInstance().getTask(downloadIdExist);
			// A task registered under that id that is not a ListenableTask gets no link, and this
			// task is not added anywhere.
			if (existTask instanceof ListenableTask) {
				// 如果是新版的Task，则加入监听者
				ListenableTask task = (ListenableTask) existTask;
				task.addListener(this);
			}
			break;
		default:
			// 下载失败
			onFail(downloadId, errcode);
			break;
		}
	}

	/**
	 * createTask 需要设置到TaskParam里的值
	 * 
	 * @param tp
	 */
	private void setAntiHijackIfNeed(TaskParam tp) {
		// Leaves tp without an extra when the switch is off, updateInfo is null or it has no
		// taskParamExtra.
		boolean isAntiHijackOpen = FeatureSwitches.isEnabled("antiHijackSwitch");
		Logger.debug(logTag, "setAntiHijackIfNeed",
				"防劫持下载开关:" + (isAntiHijackOpen ? "开启" : "关闭"));
		if (!isAntiHijackOpen) {
			return;
		}
		if (updateInfo == null) {
			return;
		}
		TaskParamExtra tpExtra = updateInfo.taskParamExtra;
		if (tpExtra == null) {
			return;
		}
		// MD5 size 写死10
		tpExtra.hashSize = 10;
		tpExtra.gameId = GameConfig.gameParams.getGameId();
		tp.setParamExtra(tpExtra);
		Logger.debug(logTag,
				"setAntiHijackIfNeed",
				"设置防劫持信息fileSize:" + tpExtra.fileSize + " headMd5:"
						+ tpExtra.headMd5 + " tailCrc:" + tpExtra.tailCrc
						+ " contentType:" + tpExtra.contentType
						+ " downloadId:" + tpExtra.downloadId + " gameId:"
						+ tpExtra.gameId + " hashSize:" + tpExtra.hashSize);
	}

	/**
	 * 注册listener并开始
	 * 
	 * @param tp
	 * @param downloadId
	 */
	private void registerAndStart(TaskParam tp, long downloadId) {
		DownloadProxy dpManager = DownloadProxy.getInstance();
		// Registration comes before startTask, so this task is already the proxy's listener for
		// the id when the task starts.
		dpManager.registerListener(downloadId, this);
		int startResult = dpManager.startTask(downloadId);
		if (startResult == 10000) {
			onStart(downloadId);
		} else {
			// A failed start is reported with task id -100, not downloadId, and onFail also frees
			// the URL entry.
			onFail(-100, startResult);
		}
	}

	/**
	 * 设置contentType黑名单
	 * 
	 * @param downloadId
	 */
	private void setContentTypeBlacklist(long downloadId) {
		// 设置contentType黑名单
		String jsonString = RemoteConfig.getInstance().getString(
				"downloadContentTypeBlackList");
		// The config value is a JSON object whose keys are regexes matched against the whole URL
		// and whose values are JSON array strings of content types. Example: {".*apk":
		// "[\"text/html\"]"} gives a URL ending in apk the list ["text/html"]. The first matching
		// key wins, and an empty key matches every URL.
		if (jsonString != null) {
			ArrayList<String> list = null;
			JSONObject obj = null;
			try {
				obj = new JSONObject(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (obj != null) {
				String contentTypes = null;
				Iterator<String> itKeys = obj.keys();
				while (itKeys.hasNext()) {
					String patternKey = itKeys.next();
					if (patternKey != null && matchesPattern(url, patternKey)) {
						contentTypes = obj.optString(patternKey, null);
						break;
					}
				}
				if (StringUtils.isEmpty(contentTypes)) {
					Logger.debug(logTag, "setContentTypeBlacklist", "没有匹配的黑名单,不做设置");
					return;
				}

				JSONArray array = null;
				try {
					array = new JSONArray(contentTypes);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (array != null) {
					list = new ArrayList<String>();
					for (int i = 0; i < array.length(); i++) {
						String type = array.optString(i);
						if (type != null) {
							list.add(type);
						}
					}
				}

				// A parse failure or an empty array leaves the task with no blacklist.
				if (list != null && list.size() != 0) {
					DownloadProxy dpManager = DownloadProxy.getInstance();
					dpManager.setContentTypeBlacklist(downloadId, list);
				}
			}
		}
	}

	/**
	 * 检查文件夹是否可读写
	 * 
	 * @param folder
	 *            文件夹
	 * @param url
	 *            可带路径
	 * @return
	 */
	private boolean canRWFile(String folder, String url) {
		// The result is true only when the folder is non-empty, exists or can be created, and is
		// writable.
		boolean result = false;
		if (!StringUtils.isEmpty(folder)) {
			File temp = new File(folder);
			if (temp.exists() || temp.mkdirs()) {
				result = temp.canWrite();
			} else {
				Logger.error(logTag, "canRWFile", "文件夹不存在并且创建失败");
			}
		}
		Logger.debug(logTag, "canRWFile", "result:" + result);
		return result;
	}

	/**
	 * 准备各对象 如文件夹的创建，文件名的设置
	 * 
	 * @param folder
	 * @return
	 */
	private boolean prepareFiles(final String folder, final String fileName,
			String url) {
		// Returns true once the folder exists or is created. A failed zero-length delete does not
		// change the result.
		boolean result = false;
		// With no SD card the failure is reported here with code 20000, and start reports no other.
		if (!BrowserUtil.isSdCardAvailable()) {
			// 没有发现sd卡
			ToastUtil.show("未发现SD卡");
			onFail(-100, 20000);
		} else {
			// 检查文件夹
			this.saveFolder = folder == null ? DownloadConst.DEFAULT_FOLDER : folder;
			// 检查fileName
			this.fileName = fileName == DownloadConst.DEFAULT_FILE_NAME ? UrlUtil.getFileName(url)
					: fileName;
			// 检查文件,大小为0的删除
			File targetFile = new File(this.saveFolder, this.fileName);
			// A zero-length leftover is removed; a non-empty file of the same name is kept.
			if (targetFile.exists() && targetFile.length() == 0) {
				// 删除大小为0的原文件
				targetFile.delete();
			}

			File targetFileFolder = new File(this.saveFolder);
			if (targetFileFolder.exists() || targetFileFolder.mkdirs()) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 设置并注册https资源
	 * 
	 * @param downloadId
	 */
	private void setHttpsResource(long downloadId) {
		Logger.debug(logTag, "setAntiHijackIfNeed", "");
		if (updateInfo == null) {
			return;
		}
		// Only when updateInfo carries an https URL is it added as an extra server resource for
		// the same task id.
		if (updateInfo.httpsUrl == null) {
			return;
		}
		Logger.debug(logTag, "setAntiHijackIfNeed",
				" httpsUrl:" + updateInfo.httpsUrl);

		ServerResourceParam param = new ServerResourceParam();
		param.mUrl = updateInfo.httpsUrl;
		param.mResType = Constant.ResourceType.RES_TYPE_HTTPS;
		DownloadProxy dpManager = DownloadProxy.getInstance();
		dpManager.addServerResource(downloadId, param);
	}
	
	
	/**
	 * 启动下载
	 * 
	 * @param _url
	 *            下载地址
	 * @param _saveFolder
	 *            下载文件存放文件夹
	 * @param _fileName
	 *            文件名
	 * @return
	 */
	public long start(String _url, String _saveFolder, String _fileName) {
		Logger.debug(logTag, "start", "url:" + _url + " folder:" + _saveFolder
				+ " fileName:" + _fileName);
		if (_url == null) {
			// A null URL returns -1 without calling any listener.
			return -1;
		}
		
		// prepareFiles has to run first because it sets this.saveFolder, which canRWFile then
		// checks; if prepareFiles fails, && skips the check.
		long downloadId;
		// 准备文件名等
		boolean isFileCreated = prepareFiles(_saveFolder, _fileName,_url)
				&& canRWFile(this.saveFolder, _url);
		// Stored before any create call, because dispatchCreateResult and the event handlers key
		// downloadIds by this field.
		this.url = _url;

		if (!isFileCreated) {
			// 直接return
			Logger.error(logTag, "start", "文件创建失败");
			downloadId = -100;
			// Example: with an SD card present but an unwritable folder, start returns -100 after
			// onFail(-100, 30000).
			if (BrowserUtil.isSdCardAvailable()) {
				onFail(downloadId, 30000);
			}
		} else {
			// 配置TaskParam
			TaskParam tp = new TaskParam();
			// The separator is appended, so folder "dl" becomes "dl/".
			tp.mFilePath = this.saveFolder + File.separator;
			tp.mUrl = _url;
			tp.mFileName = this.fileName;
			GetTaskId gt = new GetTaskId();
			// 创建下载任务
			DownloadProxy dpManager = DownloadProxy.getInstance();
			// 设置防劫持信息
			setAntiHijackIfNeed(tp);
			int createResult = dpManager.createTask(tp, gt);
			// The id returned to the caller is whatever GetTaskId holds, whatever createResult
			// was.
			downloadId = gt.getTaskId();
			dispatchCreateResult(createResult, downloadId, tp);
		}
		return downloadId;
	}
	
	protected void setTaskStatus(long downloadId) {
		// Subclasses override this to set a different status; IncreaseDownloadTask uses 102.
		DownloadProxy.getInstance().setTaskStatus(downloadId, 101);
	}

	/**
	 * 设置下载的监听
	 * 
	 * @param l
	 */
	public void setListener(DownloadListener l) {
		this.listener = l;
	}

	/**
	 * 设置增量升级的Update数据，如果开启了防劫持-下载模式,则需要传入updateInfo,其中TaskParamExtra和contentType为必须,且不能为空
	 * 
	 * @param updateInfo
	 *            升级的update数据
	 */
	public void setUpdateInfo(UpdateInfo updateInfo, int contentType) {
		// contentType is written into the extra that setAntiHijackIfNeed reads later, so this must
		// be called before start to take effect.
		this.updateInfo = updateInfo;
		if(this.updateInfo != null && this.updateInfo.taskParamExtra != null) {
			this.updateInfo.taskParamExtra.contentType = contentType;
		}
	}

	/**
	 * The pattern must match the whole string, so "a.*" matches "abc" but not "xabc". An empty
	 * pattern matches anything, and a null argument gives false.
	 */
	public boolean matchesPattern(String targetString, String pattern) {
		if (targetString != null && pattern != null) {
			if (pattern.length() > 0) {
				Pattern p = Pattern.compile(pattern);
				Matcher m = p.matcher(targetString);
				return m.matches();
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	@Override
	public synchronized void addListener(DownloadListener taskListener) {
		if (listeners == null) {
			this.listeners = Collections.synchronizedSet(new HashSet<DownloadListener>());
		}
		listeners.add(taskListener);
		if (taskListener instanceof ListenableTask) {
			// 避免进入死循环
			ListenableTask dt = (ListenableTask) taskListener;
			dt.setParentListener(this);
		}
	}

	@Override
	public void setParentListener(DownloadListener parentListener) {
		this.parentListener = parentListener;
	}

	@Override
	public void removeListener(DownloadListener taskListener) {
		if (listeners != null) {
			listeners.remove(taskListener);
		}
		if (taskListener instanceof ListenableTask) {
			// 避免进入死循环
			ListenableTask dt = (ListenableTask) taskListener;
			dt.setParentListener(null);
		}

	}

	@Override
	public synchronized void onFail(long taskId, int errcode) {
		if (listener != null) {
			listener.onFail(taskId, errcode);
		}
		if (listeners != null) {
			for (DownloadListener tl : new ArrayList<DownloadListener>(listeners)) {
				tl.onFail(taskId, errcode);
			}
		}
		downloadIds.remove(this.url);
	}

	@Override
	public void onFinish(boolean success, long taskId, int errcode) {
		if (listener != null) {
			listener.onFinish(success, taskId, errcode);
		}
		if (listeners != null) {
			// The set is iterated over a copy because a joined task's onFinish calls
			// removeListener on this task during the loop.
			for (DownloadListener tl : new ArrayList<DownloadListener>(listeners)) {
				tl.onFinish(success, taskId, errcode);
			}
		}
		// onFinish leaves downloadIds alone; only onFail, onStop and onSuccess remove the URL.
		if (parentListener != null && parentListener instanceof ListenableTask) {
			ListenableTask ableListener = (ListenableTask) parentListener;
			ableListener.removeListener(this);
		}
	}

	@Override
	public synchronized void onProgress(long taskId, int progress) {
		if (listener != null) {
			listener.onProgress(taskId, progress);
		}
		if (listeners != null) {
			for (DownloadListener tl : new ArrayList<DownloadListener>(listeners)) {
				tl.onProgress(taskId, progress);
			}
		}

	}

	@Override
	public synchronized void onStart(long taskId) {
		if (listener != null) {
			listener.onStart(taskId);
		}
		if (listeners != null) {
			for (DownloadListener tl : new ArrayList<DownloadListener>(listeners)) {
				tl.onStart(taskId);
			}
		}

	}

	@Override
	public synchronized void onStop(long taskId) {
		if (listener != null) {
			listener.onStop(taskId);
		}
		if (listeners != null) {
			for (DownloadListener tl : new ArrayList<DownloadListener>(listeners)) {
				tl.onStop(taskId);
			}
		}
		downloadIds.remove(this.url);
	}

	@Override
	public synchronized void onSuccess(long taskId, String filePath) {
		if (listener != null) {
			listener.onSuccess(taskId, filePath);
		}
		if (listeners != null) {
			for (DownloadListener tl : new ArrayList<DownloadListener>(listeners)) {
				tl.onSuccess(taskId, filePath);
			}
		}
		downloadIds.remove(this.url);
	}
}
