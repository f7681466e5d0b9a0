/*
 * Downloads a patch beside an existing base file, then applies it with SdkResPatch into a temp
 * file and swaps that file in for the base. Listeners see success with the base file's path, or
 * failure with code 30001. It must be started through start(url, baseFile), since the
 * three-argument overload throws. The download's own successful onFinish is held back, and
 * onSuccess sends its own after patching.
 */
package cn.uc.gamesdk.core.download;

import cn.uc.gamesdk.core.so.SdkResPatch;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.UrlUtil;
import cn.uc.gamesdk.lib.util.text.StringUtils;

import java.io.File;

public class IncreaseDownloadTask extends DownloadTask {
	/**
	 * Set by start and read when the download succeeds.
	 */
	private File baseFile;

	private boolean combinePatch(String filePath) {
		boolean result = false;

		// Example: a base file "game.apk" patches into "game.apk.temp".
		String baseFilePath = this.baseFile.getAbsolutePath();
		String targetTempFilePath = baseFilePath
				+ ".temp";
		// 1、try patch
		if (StringUtils.isEmpty(baseFilePath)
				|| StringUtils.isEmpty(filePath)) {
			Logger.error(logTag, "combine", "参数异常 - patchPath:" + filePath
					+ " basePath:" + baseFilePath);
		} else {
			Logger.debug(logTag, "combine", "patchPath:" + filePath
					+ " basePath:" + baseFilePath);
			result = SdkResPatch.applyPatch(
					baseFilePath, targetTempFilePath, filePath);
			Logger.debug(logTag, "afterDownload", "打patch"
					+ (result ? "成功" : "失败"));
			if (result) {
				// The result is true only if the patch, the delete and the rename all succeed; if
				// the delete fails, the rename is skipped and the temp file stays.
				result = result && this.baseFile.delete()
						&& new File(targetTempFilePath).renameTo(this.baseFile);
				Logger.debug(logTag, "afterDownload", "完整的patch流程："
						+ (result ? "成功" : "失败"));
			} else {
				//合成失败,删除旧的文件
				this.baseFile.delete();
			}
			// 3、删除patch
			new File(filePath).delete();
		}
		return result;
	}

	/**
	 * 开始一个增量下载任务
	 * 
	 * @param url
	 *            下载地址
	 * @param baseFile
	 *            需要被更新的原本的文件
	 * @return 下载任务id
	 */
	public long start(String url, File baseFile) {
		long jobId = -100;
		// A missing base file gives onFail(-100, 30003) and returns -100 without downloading.
		if ((baseFile != null && baseFile.exists())) {
			// The patch is saved in the base file's folder under the file name taken from the URL.
			this.baseFile = baseFile;
			// 文件名为下载下来的文件名
			jobId = super.start(url,
					baseFile.getParent(), UrlUtil.getFileName(url));
		} else {
			Logger.error(logTag, "start", "invalidate baseFile");
			onFail(-100, 30003);
		}
		return jobId;
	}

	@Override
	public long start(String _url, String _saveFolder, String _fileName) {
		throw new RuntimeException(
				"IncreaseDownload should invoke start(url,baseFile)");
	}

	@Override
	protected void setTaskStatus(long downloadId) {
		DownloadProxy.getInstance().setTaskStatus(downloadId, 102);
	}

	@Override
	public void onFinish(boolean success, long taskId, int errcode) {
		// Failures pass straight through, while a successful finish is sent by onSuccess once the
		// patch is done.
		if (!success) {
			// 因为此时成功并没有完成合并，不应该进行回调，同时需要自己回调一个failed
			super.onFinish(success, taskId, errcode);
		}
	}

	@Override
	public void onSuccess(long taskId, String filePath) {
		// Example: if the patch applies, listeners get onSuccess with the base path and then
		// onFinish(true, id, 0); if it fails, they get onFail 30001 and then onFinish(false, id,
		// 30001).
		boolean result = combinePatch(filePath);
		if (result) {
			super.onSuccess(taskId, baseFile.getAbsolutePath());
		} else {
			super.onFail(taskId, 30001);
		}
		super.onFinish(result, taskId, result ? 0 : 30001);
	}
}
