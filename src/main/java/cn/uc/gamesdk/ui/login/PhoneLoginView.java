/*
 * Builds the phone and SMS-code login page. Key, touch and click listeners tie the phone field,
 * the code field and the main button together. Each click copies inputs into LoginState where
 * needed and then sends a message id through eventDispatcher. handleEvent logs a statistics id
 * chosen by the click code under key 5013 before passing the event on. A third-party button strip
 * in the bottom area is shown and hidden with the page.
 */
package cn.uc.gamesdk.ui.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.InputType;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.uc.gamesdk.base.text.SpanBuilder;
import cn.uc.gamesdk.base.view.ViewUtils;
import cn.uc.gamesdk.lib.collection.DataBundle;
import cn.uc.gamesdk.lib.event.EventDispatcher;
import cn.uc.gamesdk.lib.log.StatFlagLogger;
import cn.uc.gamesdk.lib.uiconfig.UiConfigField;
import cn.uc.gamesdk.lib.uiconfig.annotations.ButtonConfig;
import cn.uc.gamesdk.lib.uiconfig.annotations.CheckBoxConfig;
import cn.uc.gamesdk.lib.uiconfig.annotations.EditTextConfig;
import cn.uc.gamesdk.lib.uiconfig.annotations.InputWidgetConfig;
import cn.uc.gamesdk.lib.uiconfig.annotations.TextConfig;
import cn.uc.gamesdk.lib.uiconfig.annotations.ViewConfig;
import cn.uc.gamesdk.lib.uiconfig.model.ViewConfigData;
import cn.uc.gamesdk.ui.login.style.ButtonStyle;
import cn.uc.gamesdk.ui.login.thirdparty.ThirdPartyLoginButton;
import cn.uc.gamesdk.ui.res.StringResolver;
import cn.uc.gamesdk.stat.LoginTrackModel;
import cn.uc.gamesdk.ui.state.LoginState;

@ViewConfig
public class PhoneLoginView extends BaseLoginView {
	/**
	 * A "title+tips" pair of string keys, parsed the same way as in applyButtonText.
	 */
	@TextConfig(name = "title", text = "phone_title+phone_title_tips")
	private UiConfigField titleView;

	@InputWidgetConfig(name = "accountInput", inputEditTextConfig = @EditTextConfig(
			inputType = InputType.TYPE_CLASS_PHONE,
			hint = "tel_num"), rightLabelTextViewConfig = @TextConfig(
					visible = false
					), labelTextViewConfig = @TextConfig(
					visible = false
			), checkBoxConfig = @CheckBoxConfig(
					visible = false
			), rightButtonConfig = @ButtonConfig(bgNormalPath = "input_icon_Arrow.9.png"))
	private UiConfigField accountInput;
	/**
	 * The right button's configured background is replaced in bindView by the orange style.
	 */
	@InputWidgetConfig(name = "passwordInput", inputEditTextConfig = @EditTextConfig(
			inputType = InputType.TYPE_CLASS_NUMBER,
			hint = "sms_code"), rightButtonConfig = @ButtonConfig(text = "get_dync_code",
			textColor = "#ff8300", bgNormalPath = "roundShape", bgFocusPath = "roundShape",
			width = 80
	), labelTextViewConfig = @TextConfig(
			visible = false
	), checkBoxConfig = @CheckBoxConfig(
			visible = false
	), rightLabelTextViewConfig = @TextConfig(
			visible = false
	))
	private UiConfigField smsCodeInput;

	@ButtonConfig(name = "mainActionBtn", text = "enter_game")
	private UiConfigField mainActionButton;

	@ViewConfig(name = "thirdParty", leftMargin = 5,
			width = FrameLayout.LayoutParams.WRAP_CONTENT, height = 27)
	protected ThirdPartyLoginButton thirdPartyLayout;

	public PhoneLoginView(Context context, EventDispatcher loginEventDispatcher) {
		super(context, loginEventDispatcher);
		// The listeners use accountField and smsCodeField, so they can only be bound after the
		// base constructor has run.
		bindListeners();
	}

	private void bindListeners() {
		accountField.inputEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on the first ACTION_DOWN of a key, so holding a key down does not
				// repeat the action.
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
					switch (event.getKeyCode()) {
						case KeyEvent.KEYCODE_DEL:
							// Any delete in the phone field empties the SMS code field.
							smsCodeField.inputEditText.setText("");
							break;
					}
				}
				// Returning false lets the edit text still handle the key, so the deleted
				// character is removed as usual.
				return false;
			}
		});
		smsCodeField.inputEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getRepeatCount() == 0
						) {
					switch (keyEvent.getKeyCode()) {
						case KeyEvent.KEYCODE_ENTER:
							// Enter in the code field acts like a tap on the main button, which
							// leads to message 25 in onClick.
							actionButton.performClick();
							break;
					}
				}
				return false;
			}
		});
		// Clicks on the code field reach onClick, which sends message 98 for it.
		smsCodeField.inputEditText.setOnClickListener(this);
		smsCodeField.inputEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// A tap clears the code and marks the input as touched. The click, code 98, fires
				// once a tap: by the field itself when it has focus, else here, because the tap
				// that gives the field focus makes no click.
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					smsCodeField.inputEditText.setText("");
					getLoginState().smsInputTouched.set(true);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP && !view.isFocused()) {
					view.performClick();
				}
				// Returning false keeps the edit text's normal touch handling for focus and
				// cursor.
				return false;
			}
		});
	}

	@Override
	public void onShow() {
		super.onShow();
		// thirdPartyLayout is created in buildThirdPartyArea and must exist before the page is
		// shown.
		thirdPartyLayout.onShow(getLoginState());
	}

	@Override
	protected void buildViews(Context context) {
		// Holds only the action button; subclasses replace this row to add a secondary button.
		buttonRow = new LinearLayout(context);
		rootLayout.addView(buttonRow);

		actionButton = new Button(context);
		buttonRow.addView(actionButton);
	}

	@Override
	public void bindView(View view, ViewConfigData config) {
		super.bindView(view, config);
		if (smsCodeField != null && view == smsCodeField.rightButton) {
			ButtonStyle style = ButtonStyle.getInstance();
			Drawable drawable = style.getDrawable(ButtonStyle.ButtonColor.ORANGE);
			// Applied after the base binding, so the orange drawable replaces the configured
			// roundShape background of the code button only.
			ViewUtils.setBackground(smsCodeField.rightButton, drawable);
		}
	}

	@Override
	public boolean handleEvent(int id, DataBundle event) {
		// The click code comes from key 5013, with -1 if it is absent. For example, 302 picks
		// confirmClick, which is 102006 on the phone page model. Unknown codes log nothing, but
		// the event still reaches the base handler.
		int clickCode = (Integer) event.get(5013, -1);
		int flagId = -1;
		LoginTrackModel model = getTrackModel();
		switch (clickCode) {
			case 0:
				flagId = model.thirdPartyClick;
				break;
			case 301:
				flagId = model.closeClick;
				break;
			case 302:
				flagId = model.confirmClick;
				break;
			case 303:
				flagId = model.backClick;
				break;
		}

		if(flagId != -1) {
			StatFlagLogger.log(flagId);
		}
		return super.handleEvent(id, event);
	}

	@Override
	protected boolean applyButtonText(View view, String text) {
		// For example, "phone_title+phone_title_tips" becomes a "| " prefix, then the title at
		// size 16 in #fcfcfc, then the tips at size 12 in #939393. Other views, or text that does
		// not split into two parts, fall through to the base.
		if (view == hintText) {
			String[] strArr = text.split("\\+");
			if (strArr.length == 2) {
				String title = StringResolver.getInstance().getString(strArr[0]);
				String hint = StringResolver.getInstance().getString(strArr[1]);
				SpannableString spanned = SpanBuilder.create("| ").append(title).color(Color.parseColor("#fcfcfc")).textSize(16)
						.append(hint).color(Color.parseColor("#939393")).textSize(12).build();
				hintText.setText(spanned);
				return true;
			}
		}
		return super.applyButtonText(view, text);
	}

	@Override
	public void onHide() {
		super.onHide();
		thirdPartyLayout.onHide(getLoginState());
	}

	@Override
	protected void saveInputs() {
		LoginState state = getLoginState();

		// A missing field or edit text gives an empty string rather than a null.
		String account = accountField != null && accountField.inputEditText != null ? accountField.inputEditText
				.getText().toString() : "";
		String smsCode = smsCodeField != null && smsCodeField.inputEditText != null ? smsCodeField.inputEditText.getText()
				.toString() : "";
		state.account.set(account);
		// The SMS code is stored in the password slot of LoginState.
		state.password.set(smsCode);
	}


	@Override
	protected void buildThirdPartyArea(Context context) {
		bottomArea = new FrameLayout(context);
		rootLayout.addView(bottomArea);

		thirdPartyLayout = new ThirdPartyLoginButton(context, this, 3);
		// The strip is attached to this view and switched on when it is created.
		thirdPartyLayout.setActive(true);
		FrameLayout.LayoutParams layoutParams = ViewUtils.newFrameParams();
		// Kept at the left edge so it does not overlap the right-aligned text added by
		// PhoneLoginQuickRegView.
		layoutParams.gravity = Gravity.LEFT;
		thirdPartyLayout.setLayoutParams(layoutParams);
		bottomArea.addView(thirdPartyLayout);
	}

	@Override
	public void onClick(View view) {
		DataBundle event = DataBundle.obtain();
		// A flagId of 0 means nothing is logged, which matches model fields a builder leaves
		// unset.
		int msgId = -1, flagId = 0;
		LoginTrackModel model = getTrackModel();
		if (view == actionButton) {
			msgId = 25;
			// The main button also puts 3 under key 5013. The inputs are saved before the
			// dispatch, so handlers read the current phone number and code from LoginState.
			event.put(5013, 3);
			saveInputs();
		} else if (view == smsCodeField.rightButton) {
			msgId = 93;
			saveInputs();
		} else if (view == accountField.rightButton) {
			// The arrow button on the phone field sends message 96 without saving the inputs.
			msgId = 96;
		} else if (view == secondaryButton) {
			msgId = 97;
			flagId = model.secondaryClick;
		} else if (view == smsCodeField.inputEditText) {
			// simulate a delete key press to clear the field
			view.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(),
					SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0));
			// The code-field click sends 98 once the synthetic delete has been sent.
			msgId = 98;
		} else if (view == rightBottomText) {
			msgId = 12;
			// rightBottomText exists only in subclasses that add the quick-registration text.
			flagId = model.quickRegClick;
		}
		if (msgId != -1) {
			eventDispatcher.dispatch(msgId, event);
		}
		// The bundle is recycled before logging, and on every path, including when no message was
		// sent.
		event.recycle();
		if (flagId != 0) {
			StatFlagLogger.log(flagId);
		}
	}
}
