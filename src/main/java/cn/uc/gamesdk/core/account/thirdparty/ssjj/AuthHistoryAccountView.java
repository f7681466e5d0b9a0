/*
 * Single-line, centered text field that shows the chosen saved account; a tap reports OPEN_HISTORY
 * with no extras, and the listener decides what happens next.
 */
package cn.uc.gamesdk.core.account.thirdparty.ssjj;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.uc.gamesdk.core.account.widget.controller.ClickListener;
import cn.uc.gamesdk.core.widget.res.ImageLoader;

/**
 * 显示当前选择的历史账号, 点击打开历史账号列表.
 */
public class AuthHistoryAccountView extends TextView {

	public AuthHistoryAccountView(Context context, final ClickListener<Integer> listener) {
		super(context);
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setSingleLine(true);
		ImageLoader.setBackground(this, "input_bg.9.png");
		// An arrow icon on the right, at its natural size, marks the field as a dropdown.
		setCompoundDrawablesWithIntrinsicBounds(null, null, ImageLoader.loadDrawable(context, "input_icon_Arrow.9.png"), null);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onClick(AuthCtrl.ResultCodes.OPEN_HISTORY, null);
			}
		});
	}

	public void setAccountName(String name) {
		setText(name);
	}
}
