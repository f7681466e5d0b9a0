/*
 * Builds the one-key login page: an action button in its own layout, an extra one-key button
 * placed near the top, and a bottom strip with a text on the left and another on the right.
 * applyButtonText turns a "title+hint" key pair into one two-style label. onClick maps each view
 * to a dispatcher message id and, for two buttons, to a statistics id taken from the page's
 * LoginTrackModel.
 */
package cn.uc.gamesdk.ui.login;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.base.display.DisplayUtils;
import cn.uc.gamesdk.base.text.SpanBuilder;
import cn.uc.gamesdk.base.view.ViewUtils;
import cn.uc.gamesdk.lib.collection.DataBundle;
import cn.uc.gamesdk.lib.event.EventDispatcher;
import cn.uc.gamesdk.lib.log.StatFlagLogger;
import cn.uc.gamesdk.lib.uiconfig.UiConfigField;
import cn.uc.gamesdk.lib.uiconfig.annotations.ButtonConfig;
import cn.uc.gamesdk.lib.uiconfig.annotations.InputWidgetConfig;
import cn.uc.gamesdk.lib.uiconfig.annotations.TextConfig;
import cn.uc.gamesdk.lib.uiconfig.annotations.ViewConfig;
import cn.uc.gamesdk.lib.uiconfig.model.ViewConfigData;
import cn.uc.gamesdk.ui.login.style.ButtonStyle;
import cn.uc.gamesdk.ui.res.StringResolver;
import cn.uc.gamesdk.stat.LoginTrackModel;

/**
 * 一键登录
 */
@ViewConfig()
public class OneKeyLoginView extends BaseLoginView {
	@TextConfig(name = "title",
			text = "onekey_login")
	private UiConfigField titleView;

	@TextConfig(name = "rightBottomArrow", text = "login_license", bgFocusPath = "", bgNormalPath = "",
			icon = "", leftPadding = 0, rightPadding = 0)
	private UiConfigField rightBottomArrow;

	@TextConfig(name = "leftBottomArrow",
			text = "old_account", bgFocusPath = "", bgNormalPath = "",
			icon = "", leftPadding = 0, rightPadding = 0)
	private UiConfigField leftBottomArrow;

	@ViewConfig(name = "bottomConfig", topMargin = 0, bottomMargin = 0)
	private UiConfigField bottomConfigView;

	@ViewConfig(name = "contentLayout", topMargin = 0)
	private UiConfigField contentLayout;
	/**
	 * Its text is a "title+hint" pair of string keys, which applyButtonText splits and styles.
	 */
	@ButtonConfig(name = "mainActionBtn", text = "phone_quick_login+phone_quick_login_hint", icon = "icon_enter.png",
			iconDirection = 0, iconPadding = 30,
			gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL, bgNormalPath = "input_bg.9.png",
			bgFocusPath = "input_bg.9.png",
			topMargin = 0)
	private UiConfigField mainActionButton;
	@ViewConfig(name = "actionLayout", topMargin = 0, height = 60)
	protected LinearLayout actionLayout;

	/**
	 * The account and password inputs are set to hidden, because this page has no typed
	 * credentials.
	 */
	@InputWidgetConfig(name = "accountInput", visible = false)
	private UiConfigField accountInput;
	@InputWidgetConfig(name = "passwordInput", visible = false)
	private UiConfigField passwordInput;


	public OneKeyLoginView(Context context, EventDispatcher loginEventDispatcher) {
		super(context, loginEventDispatcher);
	}

	@Override
	protected void buildViews(Context context) {
		actionLayout = new LinearLayout(context);
		rootLayout.addView(actionLayout);

		actionButton = new Button(context);
		actionLayout.addView(actionButton);
	}

	/**
	 * The one-key button above the main button, and the bottom texts: old account on the left,
	 * licence on the right.
	 */
	@Override
	protected void addExtraViews(Context context) {
		Button button = new Button(context);
		button.setText(StringResolver.getInstance().getString("onekey_login"));
		ViewUtils.setBackground(button, ButtonStyle.getInstance().getDrawable(ButtonStyle.ButtonColor.ORANGE));
		button.setTextColor(Color.parseColor("#ff8300"));
		// Index 1 places the button after rootLayout's first child rather than at the end.
		rootLayout.addView(button, 1);
		// Stored so that onClick can match clicks on this button.
		oneKeyButton = button;

		bottomArea = new FrameLayout(context);
		rootLayout.addView(bottomArea);
		leftBottomText = new TextView(context);
		bottomArea.addView(leftBottomText, ViewUtils.newFrameParams());
		rightBottomText = new TextView(context);
		FrameLayout.LayoutParams layoutParams = ViewUtils.newFrameParams();
		layoutParams.gravity = Gravity.RIGHT;
		// Only the right text gets RIGHT gravity; the left text keeps the default params from
		// newFrameParams.
		bottomArea.addView(rightBottomText, layoutParams);
	}

	@Override
	public void bindView(View view, ViewConfigData config) {
		super.bindView(view, config);
		if (view == actionButton) {
			// After the base binding, the action button's compound icon is sized to 40 dp by 40
			// dp.
			ViewUtils.setCompoundIconSize((TextView) view, DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40));
		}
	}

	@Override
	protected boolean applyButtonText(View view, String text) {
		// The base result is ignored; this method reports the text as handled for every view.
		super.applyButtonText(view, text);
		if (view == actionButton) {
			// For example, "phone_quick_login+phone_quick_login_hint" gives two keys, each
			// resolved through StringResolver. The title is drawn at size 16 in #333333 and the
			// hint at size 12 in #999999. Any other number of parts leaves the text as the base
			// set it.
			String[] strArr = text.split("\\+");
			if (strArr.length == 2) {
				String title = StringResolver.getInstance().getString(strArr[0]);
				String hint = StringResolver.getInstance().getString(strArr[1]);
				SpannableString spanned = SpanBuilder.create(title).color(Color.parseColor("#333333")).textSize(16)
						.appendSegment(hint).color(Color.parseColor("#999999")).textSize(12).build();
				actionButton.setText(spanned);
				return true;
			}
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		DataBundle event = DataBundle.obtain();
		LoginTrackModel model = getTrackModel();
		// -1 means no message or no statistics id; views with no branch, such as the left bottom
		// text, do neither.
		int msgId = -1, flagId = -1;
		if (view == actionButton) {
			msgId = 97;
			flagId = model.secondaryClick;
		} else if (view == oneKeyButton) {
			msgId = 34;
			flagId = model.onekeyClick;
		} else if (view == rightBottomText) {
			msgId = 95;
		}
		if (msgId != -1) {
			eventDispatcher.dispatch(msgId, event);
		}
		// The bundle is recycled after the dispatch, and also when nothing was dispatched, so
		// every obtained bundle goes back.
		event.recycle();
		if (flagId != -1) {
			StatFlagLogger.log(flagId);
		}
	}
}
