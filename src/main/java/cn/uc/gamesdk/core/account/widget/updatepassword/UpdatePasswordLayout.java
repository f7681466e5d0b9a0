/*
 * Builds a fixed-size password-change panel from an UpdatePasswordLayoutConfig, creating each
 * optional piece (logo, title, password input, tips, confirm button, close control) only when its
 * config entry is visible. The constructor stores the config before initViews runs, because every
 * view reads its sizes, texts and image paths from it. Callers then attach behaviour through
 * setConfirmClickListener, setCloseClickListener, setExtraClickListener and setKeyCallback, which
 * skip widgets that are null, and removeListeners detaches them again. Enter in an input box
 * triggers the confirm button's click, so setConfirmClickListener should be called for Enter to
 * have any effect.
 */
package cn.uc.gamesdk.core.account.widget.updatepassword;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.uc.gamesdk.core.account.widget.config.UpdatePasswordLayoutConfig;
import cn.uc.gamesdk.core.widget.config.BaseConfig;
import cn.uc.gamesdk.core.widget.res.ImageLoader;
import cn.uc.gamesdk.core.widget.view.BaseWidget;
import cn.uc.gamesdk.core.widget.view.ButtonWidget;
import cn.uc.gamesdk.core.widget.view.InputEditWidget;
import cn.uc.gamesdk.core.widget.view.RoundShapeView;
import cn.uc.gamesdk.lib.util.text.StringUtil;
import cn.uc.gamesdk.lib.util.text.StringUtils;
import cn.uc.gamesdk.lib.util.display.ColorStateUtil;
import cn.uc.gamesdk.lib.util.display.ColorUtil;
import cn.uc.gamesdk.lib.util.display.DimensionUtil;

public class UpdatePasswordLayout extends BaseWidget {
	private static final String TAG = "UpdatePasswordLayout";
	private TextView tipsText;
	private ImageView logoImage;
	private TextView titleText;
	private TextView closedView;
	private InputEditWidget inputEdit;
	private ButtonWidget confirmButton;
	private TextView extraButton;
	private InputEditWidget extraInputEdit;
	private UpdatePasswordLayoutConfig config;
	
	public UpdatePasswordLayout(Activity context,int style,UpdatePasswordLayoutConfig config) {
		super(context,style);
		// Must come before initViews: every branch there dereferences config, so swapping the two
		// lines would fail on a null config.
		this.config = config;
		this.initViews();
	}
	
	/**
	 * 设置按键回调：返回键交给回调处理，回车键触发确认按钮
	 * @param callback 回调
	 */
	public void setKeyCallback(final KeyEvent.Callback callback) {
		// Each input box is wired only if it exists; the same handling is installed on both, so
		// Back and Enter behave identically in either field.
		if(null != inputEdit) 
			inputEdit.getEditText().setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Only the first key-down is handled; auto-repeats while the key is held and
					// the ACTION_UP are ignored, so one press of Enter gives exactly one confirm.
					if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
						if(keyCode == KeyEvent.KEYCODE_BACK) {
							callback.onKeyDown(keyCode, event);
						} else if(keyCode == KeyEvent.KEYCODE_ENTER) {
							// performClick runs whatever listener setConfirmClickListener
							// installed, so pressing Enter and tapping the button share one code
							// path.
							confirmButton.performClick();
						}
					}
					// Returning false leaves the event unconsumed, so normal key handling still
					// runs after the callback or the click.
					return false;
				}
			});
		// Same handling as above for the second input box, skipped while extraInputEdit is null.
		if(null != extraInputEdit) 
			extraInputEdit.getEditText().setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
						if(keyCode == KeyEvent.KEYCODE_BACK) {
							callback.onKeyDown(keyCode, event);
						} else if(keyCode == KeyEvent.KEYCODE_ENTER) {
							confirmButton.performClick();
						}
					}
					return false;
				}
			});
	}

	/**
	 * 设置确认按钮点击监听
	 * @param clickListener 回调函数
	 */
	public void setConfirmClickListener(final View.OnClickListener clickListener) {
		if(null != confirmButton) {
			// Each call installs a new wrapper that forwards the clicked view to clickListener,
			// replacing any earlier one, so only the last listener set is active.
			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					clickListener.onClick(v);
				}
			});
		}
	}
	
	/**
	 * 设置提示内容
	 * @param tips tips
	 */
	public void setTips(String tips) {
		tipsText.setText(tips);
	}
	
	/**
	 * 获取密码输入框的内容
	 * @return password
	 */
	public String getPassword() {
		// Reads the input box only when getWidgetType() returns 7; for any other widget type the
		// result is an empty string and the box is not touched.
		return 7 == this.getWidgetType() ? inputEdit.getEditText().getText().toString() : "";
	}	

	/**
	 * 设置关闭按钮回调
	 * @param listener 点击监听器
	 */
	public void setCloseClickListener(OnClickListener listener) {
		if(null != closedView) {
			// Replaces any earlier close listener; when the close control was hidden by config
			// nothing is attached.
			closedView.setOnClickListener(listener);
		}
	}
	
	/**
	 * 设置第三个按钮监听器
	 * @param listener 点击监听器
	 */
	public void setExtraClickListener(OnClickListener listener) {
		if (null != extraButton) {
			extraButton.setOnClickListener(listener);
		}
	}

	@Override
	protected void initViews() {  
		// Every child is placed by gravity plus the margins from its own config entry, because a
		// FrameLayout stacks children instead of arranging them one after another.
		rootLayout = new FrameLayout(context); //获取显示内容的根布局View,所有子widget都显示在根View上
		ImageLoader.setBackground(rootLayout, config.bgNormalPath);      //背景图片
		FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(config.width,config.height,Gravity.TOP|Gravity.LEFT);
		if(config.logoImageViewConfig.visibile) {//logo图标
			logoImage = new ImageView(context);
			Drawable logoDrawable = ImageLoader.loadDrawable(context, config.logoImageViewConfig.bgNormalPath);
			logoImage.setBackgroundDrawable(logoDrawable);
			FrameLayout.LayoutParams logoImageParams = new FrameLayout.LayoutParams(config.logoImageViewConfig.width,config.logoImageViewConfig.height,Gravity.LEFT);
			logoImageParams.leftMargin = config.logoImageViewConfig.leftMargin;
			logoImageParams.topMargin = config.logoImageViewConfig.topMargin;
			rootLayout.addView(logoImage, logoImageParams);
		}
		
		
		if(config.titleConfig.visibile) {   
			titleText = new TextView(context);
			FrameLayout.LayoutParams titleTextParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.LEFT); 
			titleTextParams.leftMargin = config.titleConfig.leftMargin;
			titleTextParams.topMargin = config.titleConfig.topMargin;		
			titleText.setText(StringUtil.formatText(config.titleConfig.text));
			titleText.setTextSize(DimensionUtil.toTextSize(config.titleConfig.textSize, DimensionUtil.getScale()));
			titleText.setTextColor(ColorUtil.parseColor(config.titleConfig.textColor));
			rootLayout.addView(titleText, titleTextParams);
		}
		
		// These params are built even when the input box is hidden, but they are only used if the
		// box is added.
		FrameLayout.LayoutParams inputEditLayoutParams = new FrameLayout.LayoutParams(config.editTextConfig.width,config.editTextConfig.height,Gravity.CENTER_HORIZONTAL);
		inputEditLayoutParams.topMargin = config.editTextConfig.topMargin;
		if(config.editTextConfig.visibile) {
			inputEdit = new InputEditWidget(context,config.editTextConfig);
			inputEdit.setInputTextSize(DimensionUtil.toTextSize(config.editTextConfig.inputEditTextConfig.textSize, DimensionUtil.getScale()));
			// A disabled input gets InputType.TYPE_NULL so the keyboard offers no typed input;
			// otherwise the configured inputType, cast to int, is applied.
			if(config.editTextConfig.inputEditTextConfig.enabled) {
				inputEdit.getEditText().setInputType((int) config.editTextConfig.inputEditTextConfig.inputType);	
			} else {
				inputEdit.getEditText().setInputType(InputType.TYPE_NULL);
			}	
			// Normal and focus images form a state background, so the box changes its look while
			// it has focus.
			ImageLoader.setStateBackground(inputEdit, config.editTextConfig.bgNormalPath, config.editTextConfig.bgFocusPath);
			rootLayout.addView(inputEdit, inputEditLayoutParams);
		}
		
		
		if(config.tipsConfig.visibile){
			tipsText = new TextView(context);
			FrameLayout.LayoutParams tipsTextParams = new FrameLayout.LayoutParams(config.tipsConfig.width,config.tipsConfig.height, Gravity.CENTER_HORIZONTAL);
			tipsTextParams.topMargin = config.tipsConfig.topMargin;
			tipsText.setText(StringUtil.formatText(config.tipsConfig.text));
			tipsText.setTextSize(DimensionUtil.toTextSize(config.tipsConfig.textSize,DimensionUtil.getScale()));
			tipsText.setTextColor(ColorUtil.parseColor(config.tipsConfig.textColor));
			rootLayout.addView(tipsText, tipsTextParams);
		}

		if(config.buttonConfig.visibile) {      
			confirmButton  = new ButtonWidget(context);
			confirmButton.setTextColor(ColorUtil.parseColor(config.buttonConfig.textColor));
			ImageLoader.setStateBackground(confirmButton,config.buttonConfig.bgNormalPath, config.buttonConfig.bgFocusPath);
			FrameLayout.LayoutParams confirmButtonParams = new FrameLayout.LayoutParams(config.buttonConfig.width,config.buttonConfig.height, Gravity.CENTER_HORIZONTAL);
			confirmButtonParams.topMargin = config.buttonConfig.topMargin;
			confirmButton.setText(config.buttonConfig.text);
			confirmButton.setTextSize(DimensionUtil.toTextSize(config.buttonConfig.textSize, DimensionUtil.getScale()));
			rootLayout.addView(confirmButton, confirmButtonParams);
		}
		
		
		if(config.closedConfig.visibile) { //显示关闭按钮
			// Example: if both paths are set and either equals "roundShape", a RoundShapeView
			// sized by the config is used; if both are set to image paths they become the normal
			// and focus backgrounds; if either is empty a plain TextView with no background image
			// is used.
			if(StringUtils.isNotEmpty(config.closedConfig.bgNormalPath) && StringUtils.isNotEmpty(config.closedConfig.bgFocusPath)) {
				if("roundShape".equals(config.closedConfig.bgNormalPath) || "roundShape".equals(config.closedConfig.bgFocusPath)) {
					RoundShapeView roundShapeClosedButton = new RoundShapeView(context);
					roundShapeClosedButton.setShapeParams(config.closedConfig.width, config.closedConfig.height, 1);
					closedView = roundShapeClosedButton;
				} else {
					closedView = new TextView(context);
					closedView = new TextView(context);
					ImageLoader.setStateBackground(closedView, config.closedConfig.bgNormalPath, config.closedConfig.bgFocusPath);
				}
			} else {
				closedView = new TextView(context);
			}
			// Width is WRAP_CONTENT, so the text, any icon and the 20-unit side padding (converted
			// by toPx) decide the width, while the height comes from the config and the control
			// sits at the bottom-right offset by its margins.
			closedView.setPadding(DimensionUtil.toPx(20), 0, DimensionUtil.toPx(20), 0);
			FrameLayout.LayoutParams closedButtonParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, config.closedConfig.height, Gravity.BOTTOM|Gravity.RIGHT);
			closedButtonParams.rightMargin = config.closedConfig.rightMargin;
			closedButtonParams.bottomMargin = config.closedConfig.bottomMargin;		
			closedView.setText(config.closedConfig.text);
			closedView.setTextSize(DimensionUtil.toTextSize(config.closedConfig.textSize,DimensionUtil.getScale()));
			// The color list gives textColor normally and textPressColor while pressed.
			closedView.setTextColor(ColorStateUtil.createColorStateList(config.closedConfig.textColor, config.closedConfig.textPressColor));
			closedView.setGravity(Gravity.CENTER_VERTICAL);
			if(StringUtils.isNotEmpty(config.closedConfig.icon)) {
				Drawable drawable = ImageLoader.loadDrawable(context, config.closedConfig.icon);
				// Runs only when an icon path is set: 1 puts it on top, 2 on the right, 3 at the
				// bottom, 4 clears all compound drawables, and any other value, 0 included, puts
				// it on the left.
				switch(config.closedConfig.iconDirection) {
					case 1:
						closedView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
						break;
					case 2:
						closedView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
						break;
					case 3:
						closedView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
						break;
					case 4:
						closedView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						break;
					default:
						closedView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				}
			}
			rootLayout.addView(closedView, closedButtonParams);
		}

		// The root takes the configured size, while this widget only wraps it and is anchored to
		// the top.
		this.addView(rootLayout,rootParams);
		this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.TOP));
	}
	
	/**
	 * 清除密码输入框内容
	 */
	public void clearPassword() {
		// Assumes the input box was built, which happens only when editTextConfig is visible.
		inputEdit.clearInput();
	}
	
	@Override
	public BaseConfig getConfig() {
		// Hands back the same config object given to the constructor.
		return config;
	}

	@Override
	public void removeListeners() {
		// Clearing the key and click listeners drops the references to the callers' callbacks, so
		// the panel no longer calls them.
		if(null != inputEdit) {
			inputEdit.getEditText().setOnKeyListener(null);
		}
		if(null != extraInputEdit) {
			extraInputEdit.getEditText().setOnKeyListener(null);
		}
		confirmButton.setOnClickListener(null);
		if(null != closedView) {
			closedView.setOnClickListener(null);
		}
		
	}
	
}
