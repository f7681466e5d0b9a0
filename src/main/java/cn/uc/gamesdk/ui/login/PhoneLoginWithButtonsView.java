/*
 * A phone login page whose button row holds a secondary button to the left of the main action
 * button. The secondary button's configured "title+hint" text is applied through
 * applySecondaryText.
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
public class PhoneLoginWithButtonsView extends PhoneLoginView {

	@ButtonConfig(name = "secondaryActionBtn", text = "onekey_login+phone_quick_login_hint",
			padding = 0)
	private UiConfigField secondaryActionButton;


	public PhoneLoginWithButtonsView(Context context, final EventDispatcher loginEventDispatcher) {
		super(context, loginEventDispatcher);
	}

	@Override
	protected void buildViews(Context context) {
		buttonRow = new LinearLayout(context);
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		// Replaces PhoneLoginView's row, which holds only the action button.
		rootLayout.addView(buttonRow);

		secondaryButton = new Button(context);
		buttonRow.addView(secondaryButton);
		actionButton = new Button(context);
		buttonRow.addView(actionButton);
	}

	@Override
	protected boolean applyButtonText(View view, String text) {
		// The base handling runs first for every view. The secondary button is then given its own
		// text and reported as handled whatever the base returned.
		boolean result = super.applyButtonText(view, text);
		if (view == secondaryButton) {
			applySecondaryText(text);
			return true;
		}
		return result;
	}
}
