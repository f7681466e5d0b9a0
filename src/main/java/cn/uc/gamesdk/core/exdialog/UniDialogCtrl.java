/*
 * Builds a UniDialog, gives it a layout config, and wires its content callback so that a close
 * event dismisses it. The config is the one passed in or else one read from the layout file.
 * Callers then set listeners and call showView, which adds their view and shows the dialog. When
 * no config is given and none can be read, the dialog is used without one.
 */
package cn.uc.gamesdk.core.exdialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import cn.uc.gamesdk.core.resource.DefaultResources;
import cn.uc.gamesdk.core.resource.ServerResources;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.text.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UniDialogCtrl {
	private final static String TAG = "UniDialogCtrl";
	
	/**
	 * Same file name as ExitDialogCtrl.LAYOUT_FILE_NAME.
	 */
	private final String layoutConfigFile = "exitDialogLayoutConfig.json";
	
	private UniDialog dialog;

	public UniDialogCtrl(Activity activity, UniDialogLayoutConfig layoutConfig) {
		dialog = new UniDialog(activity);
		if (layoutConfig == null) {
			layoutConfig = readLayoutConfig(layoutConfigFile);
		}
		if(layoutConfig == null){
			Logger.error(TAG, "", "获取默认布局配置失败");
		}else{
			dialog.applyLayoutConfig(layoutConfig);
		}
		registerCallback();
	}

	/**
	 * Reads the server copy first and falls back to the default copy when the server text is empty
	 * or not a JSON object; returns null when neither parses.
	 */
	private UniDialogLayoutConfig readLayoutConfig(String configFile) {
		UniDialogLayoutConfig result;
		JSONObject jsonObject = null;
		String contentText = ServerResources.readServerFile(configFile);
		if (StringUtils.isNotEmpty(contentText)) {
			try {
				jsonObject = new JSONObject(contentText);
			} catch (JSONException e) {
				Logger.error(TAG, "readLayoutConfig", "下发内容配置有误");
			}
		}
		if (jsonObject == null) {
			Logger.debug(TAG, "readLayoutConfig", "使用默认配置");
			contentText = DefaultResources.readDefaultFile(configFile);
			if (StringUtils.isNotEmpty(contentText)) {
				try {
					jsonObject = new JSONObject(contentText);
				} catch (JSONException e) {
					Logger.error(TAG, "readLayoutConfig", "默认内容配置有误");
				}
			}
		}
		Logger.debug(TAG, "readLayoutConfig", "configJson:" + jsonObject);
		if (jsonObject == null) {
			result = null;
		} else {
			UniDialogLayoutConfig layoutConfig = new UniDialogLayoutConfig();
			layoutConfig = (UniDialogLayoutConfig) layoutConfig.parseJson(
					jsonObject, layoutConfig);
			// After parseJson, "items" is taken as text and the two cancel flags as booleans, with
			// missing flags reading as false.
			layoutConfig.items = jsonObject.optString("items");
			layoutConfig.cancelable = jsonObject.optBoolean("cancelable");
			layoutConfig.cancelOnTouchOutside = jsonObject.optBoolean("cancelOnTouchOutside");
			layoutConfig.resolutionAdapt();
			result = layoutConfig;
		}
		return result;
	}

	/**
	 * Only the close event is acted on, by dismissing the dialog, which then fires the dismiss
	 * listener set through this class.
	 */
	private void registerCallback() {
		Callback<Integer> callback = new Callback<Integer>() {
			@Override
			public void callback(Integer flag, Integer object) {
				// The event code arrives in the object argument, not the flag.
				int event = object;
				switch (event) {
				case DialogEvent.DIALOG_CLOSE:
					dismissDialog();
					break;
				default:
					break;
				}
			}
		};
		dialog.setCallback(callback);
	}

	public void setOnDismissListener(final DialogInterface.OnDismissListener listener) {
		dialog.setOnDismissListener(listener);
	}

	public void setOnShowListener(final DialogInterface.OnShowListener listener) {
		dialog.setOnShowListener(listener);
	}

	public void showView(View customView) {
		// The view is added before show, so it is in place when the show listener fires.
		dialog.addCustomView(customView);
		dialog.show();
	}

	public void applyLayoutConfig(UniDialogLayoutConfig layoutConfig) {
		dialog.applyLayoutConfig(layoutConfig);
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	private static class DialogEvent {
		public static final int DIALOG_CLOSE = 2321;
	}

	public void dismissDialog() {
		dialog.dismiss();
	}
}
