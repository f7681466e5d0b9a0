/*
 * Dialog window whose content view holds a custom view and follows a layout config.
 * applyLayoutConfig sets the cancel behaviour and re-installs the stored show and dismiss
 * listeners. When the config names stat keys, each listener is wrapped so that it reports its key
 * after the caller's listener runs. The raw listeners are kept in fields, so re-installing never
 * wraps a wrapper.
 */
package cn.uc.gamesdk.core.exdialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import cn.uc.gamesdk.core.dialog.DialogWindow;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.log.StatReporter;
import cn.uc.gamesdk.lib.util.text.StringUtils;

public class UniDialog extends DialogWindow {
	private final static String TAG = "UniDialog";

	private UniDialogContentView contentView;

	/**
	 * Config last applied; it stays null until applyLayoutConfig gets a non-null one, and
	 * listeners set before then are installed without wrappers.
	 */
	private UniDialogLayoutConfig layoutConfig;

	private Callback<Integer> dialogCallback;

	/**
	 * Raw listeners as the caller gave them, kept so applyLayoutConfig can install them again with
	 * the stat wrappers.
	 */
	private DialogInterface.OnDismissListener dismissListener;

	private DialogInterface.OnShowListener showListener;

	@SuppressLint("NewApi")
	UniDialog(Activity activity) {
		super(activity);
		this.contentView = new UniDialogContentView(activity);
		super.setContentView(this.contentView);
		setOnDismissListener(null);
		setOnShowListener(null);
	}

	protected void addCustomView(View customView) {
		this.contentView.addCustomView(customView);
	}

	public void applyLayoutConfig(UniDialogLayoutConfig layoutConfig) {
		// A null config is ignored, which leaves the earlier config and listeners in place.
		if (layoutConfig != null) {
			this.layoutConfig = layoutConfig;
			this.contentView.applyLayoutConfig(layoutConfig);
			setCancelable(layoutConfig.cancelable);
			setCanceledOnTouchOutside(layoutConfig.cancelOnTouchOutside);
			// The stat wrappers follow the config, around the listeners already set.
			setOnDismissListener(dismissListener);
			setOnShowListener(showListener);
		}
	}

	public void setCallback(Callback<Integer> callback) {
		this.dialogCallback = callback;
		// The content view gets the same callback and reports its events through it.
		this.contentView.setCallback(callback);
	}

	@Override
	public void setOnDismissListener(final DialogInterface.OnDismissListener listener) {
		// Reporting is chosen when the listener is set, and again when a config is applied.
		dismissListener = listener;
		// No wrapper is used when there is no config or when its dismiss stat key is empty.
		if (layoutConfig == null || !StringUtils.isNotEmpty(layoutConfig.stDialogDismiss)) {
			super.setOnDismissListener(listener);
		} else {
			super.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialogInterface) {
					if (listener != null) {
						listener.onDismiss(dialogInterface);
					}
					// The key is read from the config that is current when the dismiss fires.
					StatReporter.report(layoutConfig.stDialogDismiss, true);
				}
			});
		}
	}

	@Override
	public void setOnShowListener(final DialogInterface.OnShowListener listener) {
		showListener = listener;
		if (layoutConfig == null || !StringUtils.isNotEmpty(layoutConfig.stDialogShow)) {
			super.setOnShowListener(listener);
		} else {
			super.setOnShowListener(new DialogInterface.OnShowListener() {
				public void onShow(DialogInterface dialogInterface) {
					if (listener != null) {
						listener.onShow(dialogInterface);
					}
					StatReporter.report(layoutConfig.stDialogShow, true);
				}
			});
		}
	}
}
