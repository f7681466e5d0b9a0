/*
 * Shows the saved accounts as scrollable rows in a dialog without a title. Tapping a row reports
 * SELECT_ACCOUNT with that account, and each row's own result codes, such as delete, are passed on
 * unchanged. Both paths dismiss the dialog before calling the listener.
 */
package cn.uc.gamesdk.core.account.thirdparty.ssjj;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.uc.gamesdk.core.account.widget.controller.ClickListener;
import cn.uc.gamesdk.lib.model.account.AccountInfo;

import java.util.List;

/**
 * 历史账号列表: 点击一行选择该账号, 点击删除图标删除该账号. 两种操作都会关闭列表.
 */
public class AuthAccountListLayout {

	private final Activity activity;
	private final List<AccountInfo> accounts;
	private final ClickListener<Integer> clickListener;
	private Dialog dialog;

	public AuthAccountListLayout(Activity activity, List<AccountInfo> accounts, ClickListener<Integer> listener) {
		this.activity = activity;
		this.accounts = accounts;
		this.clickListener = listener;
	}

	/**
	 * 显示列表, 标出当前选择的账号.
	 * @param selectedUid 当前账号的uid
	 */
	public void show(String selectedUid) {
		// Each call creates a new dialog; the field keeps only the latest one.
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout list = new LinearLayout(activity);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.WHITE);
		// 删除时先关闭列表, 删除确认后由控制器重新打开
		ClickListener<Integer> rowListener = new ClickListener<Integer>() {

			@Override
			public void onClick(Integer resultCode, Object extras) {
				// Dismissed first so the controller can open another dialog from inside onClick.
				dialog.dismiss();
				clickListener.onClick(resultCode, extras);
			}
		};
		for (final AccountInfo account : accounts) {
			AuthAccountItemLayout item = new AuthAccountItemLayout(activity, account);
			// A null uid never marks a row as current.
			item.setCurrent(account.uid != null && account.uid.equals(selectedUid));
			item.setClickListener(rowListener);
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					clickListener.onClick(AuthCtrl.ResultCodes.SELECT_ACCOUNT, account);
				}
			});
			list.addView(item);
		}
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(list);
		dialog.setContentView(scroll);
		dialog.show();
	}
}
