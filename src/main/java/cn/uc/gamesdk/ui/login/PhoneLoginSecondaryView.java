/*
 * A quick-registration phone page whose button row holds a secondary button to the left of the
 * main action button. A click on the secondary button is handled by PhoneLoginView.onClick, which
 * sends message 97 and logs secondaryClick.
 */
package cn.uc.gamesdk.ui.login;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.uc.gamesdk.lib.event.EventDispatcher;
import cn.uc.gamesdk.lib.uiconfig.UiConfigField;
import cn.uc.gamesdk.lib.uiconfig.annotations.ButtonConfig;
import cn.uc.gamesdk.lib.uiconfig.annotations.ViewConfig;

@ViewConfig
public class PhoneLoginSecondaryView extends PhoneLoginQuickRegView {

	@ButtonConfig(name = "secondaryActionBtn", text = "onekey_login+phone_quick_login_hint",
			padding = 0)
	private UiConfigField secondaryActionButton;

	public PhoneLoginSecondaryView(Context context, EventDispatcher loginEventDispatcher) {
		super(context, loginEventDispatcher);
	}

	@Override
	protected void buildViews(Context context) {
		buttonRow = new LinearLayout(context);
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		// Replaces the base row, which holds only the action button.
		rootLayout.addView(buttonRow);

		secondaryButton = new Button(context);
		buttonRow.addView(secondaryButton);
		actionButton = new Button(context);
		buttonRow.addView(actionButton);

	}

	@Override
	protected boolean applyButtonText(View view, String text) {
		// The secondary button is matched before the base is called, so the base handling never
		// sees its text. The other row-based views instead call the base first.
		if (view == secondaryButton) {
			applySecondaryText(text);
			return true;
		}
		return super.applyButtonText(view, text);
	}
}
