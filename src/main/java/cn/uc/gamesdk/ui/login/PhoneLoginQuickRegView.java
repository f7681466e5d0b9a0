/*
 * A phone login page that adds a right-aligned text beside the third-party buttons in the bottom
 * area. It is configured with the quick_reg text, and PhoneLoginView.onClick sends message 12 for
 * it and logs quickRegClick.
 */
package cn.uc.gamesdk.ui.login;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.uc.gamesdk.base.view.ViewUtils;
import cn.uc.gamesdk.lib.event.EventDispatcher;
import cn.uc.gamesdk.lib.uiconfig.UiConfigField;
import cn.uc.gamesdk.lib.uiconfig.annotations.TextConfig;
import cn.uc.gamesdk.lib.uiconfig.annotations.ViewConfig;

@ViewConfig
public class PhoneLoginQuickRegView extends PhoneLoginView {

	@TextConfig(name = "rightBottomArrow", text = "quick_reg")
	private UiConfigField quickRegLabel;

	public PhoneLoginQuickRegView(Context context, EventDispatcher loginEventDispatcher) {
		super(context, loginEventDispatcher);
	}

	@Override
	protected void buildThirdPartyArea(Context context) {
		// The base call must run first, because it creates bottomArea, which the text is added to.
		super.buildThirdPartyArea(context);
		rightBottomText = new TextView(context);
		FrameLayout.LayoutParams layoutParams = ViewUtils.newFrameParams();
		layoutParams.gravity = Gravity.RIGHT;
		// The params are set on the view itself because addView is called without params.
		rightBottomText.setLayoutParams(layoutParams);
		rightBottomText.setGravity(Gravity.CENTER);
		bottomArea.addView(rightBottomText);
	}
}
