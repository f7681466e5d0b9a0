/*
 * Builds the login panel shown when saved accounts exist: a background frame with an optional
 * title, a view for the selected account, a login button and an add-account link, all sized and
 * styled from an AuthLoginWithHistoryLayoutConfig. showAccount must be called after construction
 * to put a name into the account view, which initViews creates. The login button reports
 * ENTER_GAME and the link reports ADD_ACCOUNT, each with null extras, and the account view is
 * handed the same listener. refresh does nothing and getConfig returns the config passed in.
 */
package cn.uc.gamesdk.core.account.thirdparty.ssjj;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.uc.gamesdk.core.account.widget.controller.ClickListener;
import cn.uc.gamesdk.core.widget.res.ImageLoader;
import cn.uc.gamesdk.core.widget.view.ButtonWidget;
import cn.uc.gamesdk.core.widget.view.RoundShapeView;
import cn.uc.gamesdk.core.widget.view.BaseWidget;
import cn.uc.gamesdk.core.widget.config.BaseConfig;
import cn.uc.gamesdk.lib.model.account.AccountInfo;
import cn.uc.gamesdk.lib.util.display.ColorStateUtil;
import cn.uc.gamesdk.lib.util.display.ColorUtil;
import cn.uc.gamesdk.lib.util.display.DimensionUtil;
import cn.uc.gamesdk.lib.util.text.StringUtils;
import cn.uc.gamesdk.lib.util.text.StringUtil;

/**
 * 有历史记录时布局信息.
 */
public class AuthLoginWithHistoryLayout extends BaseWidget {
	
	public static final String LOG_TAG = AuthLoginWithHistoryLayout.class.getSimpleName();
	
	private AuthLoginWithHistoryLayoutConfig config;
	private TextView titleView;
	private AuthHistoryAccountView accountView;
	private TextView addAccountView;
	private ImageView iconView;
	private ButtonWidget loginButton;
	private ClickListener<Integer> clickListener;
	/**
	 * 构造器.
	 * @param context
	 */
	public AuthLoginWithHistoryLayout(Context context, 
			AuthLoginWithHistoryLayoutConfig config,
			int viewId,
			ClickListener<Integer> listener) {
		super(context, viewId);
		// Listener and config are both set before initViews, which hands the listener to the
		// account view and reads the config.
		this.clickListener = listener;
		this.config = config;
		initViews();
	}
	
	/**
	 * 显示用户.
	 * @param account
	 */
	public void showAccount(AccountInfo account) {
		// The account must be non-null. Unlike the list rows there is no nickname fallback: an
		// empty name shows a fixed prefix and the uid, so uid "88" gives the prefix followed by
		// "88".
		String name = account.name;
		if (StringUtils.isEmpty(name)) {
			name = "4399玩家：" + account.uid;
		}
			
		accountView.setAccountName(name);
	}

	/** 
	 * 初始化窗口控件.
	 */
	@Override
	protected void initViews() {


		
		//父容器布局
		rootLayout = new FrameLayout(context);
		ImageLoader.setBackground(rootLayout, config.bgNormalPath);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				config.width, config.height,
				Gravity.LEFT | Gravity.TOP);
		
		//标题
		if (config.titleConfig.visibile) {
			titleView = new TextView(context);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
					LayoutParams.WRAP_CONTENT,
					Gravity.LEFT | Gravity.CENTER_HORIZONTAL);
			params.topMargin = config.titleConfig.topMargin;
			titleView.setText(StringUtil.formatText(config.titleConfig.text));
			titleView.setTextSize(DimensionUtil.toTextSize(config.titleConfig.textSize, 
					DimensionUtil.getScale()));
			titleView.setTextColor(ColorUtil.parseColor(config.titleConfig.textColor));
			
			rootLayout.addView(titleView, params);
			
		}
		
		// The account view shows no name until showAccount is called.
		accountView = new AuthHistoryAccountView(context, clickListener);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				config.accountConfig.width, config.accountConfig.height, 
				Gravity.CENTER_HORIZONTAL);
		params.topMargin = config.accountConfig.topMargin;
		rootLayout.addView(accountView, params);
		
		//登录
		loginButton = new ButtonWidget(context);
		loginButton.setTextColor(ColorUtil.parseColor(config.buttonConfig.textColor));
		ImageLoader.setStateBackground(loginButton, config.buttonConfig.bgNormalPath, config.buttonConfig.bgFocusPath);
		params = new FrameLayout.LayoutParams(
				config.buttonConfig.width, config.buttonConfig.height,
				Gravity.CENTER_HORIZONTAL);
		params.topMargin = config.buttonConfig.topMargin;
		loginButton.setText(config.buttonConfig.text);
		loginButton.setTextSize(DimensionUtil.toTextSize(config.buttonConfig.textSize, 
				DimensionUtil.getScale()));
		loginButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Extras are null; the controller takes the account to log in from its own
				// selection.
				clickListener.onClick(AuthCtrl.ResultCodes.ENTER_GAME, null);
			}
			
		});
		rootLayout.addView(loginButton, params);
		
		// The link's height comes from config, its width wraps the text, and it is positioned by
		// its top margin like the other children.
		params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
				config.addNewAccount.height,
				Gravity.RIGHT | Gravity.CENTER_HORIZONTAL);
		params.topMargin = config.addNewAccount.topMargin;
		// Without both background paths the link is a plain text view.
		if (StringUtils.isNotEmpty(config.addNewAccount.bgNormalPath) 
				&& StringUtils.isNotEmpty(config.addNewAccount.bgFocusPath)) {
			// A path of exactly "roundShape" in either slot makes the link a drawn rounded shape
			// sized from the config, and no background images are loaded.
			if ("roundShape".equals(config.addNewAccount.bgNormalPath) 
					|| "roundShape".equals(config.addNewAccount.bgFocusPath)) {
				RoundShapeView roundShapeView = new RoundShapeView(context);
				roundShapeView.setShapeParams(config.addNewAccount.width, 
						config.addNewAccount.height, 1);
				addAccountView = roundShapeView;
			} else {
				addAccountView = new TextView(context);
				ImageLoader.setStateBackground(addAccountView, config.addNewAccount.bgNormalPath, config.addNewAccount.bgFocusPath);
			}
		} else {
			addAccountView = new TextView(context);
		}
		// Horizontal padding of 20 design units keeps the text off the link's edges; there is no
		// vertical padding and the text is centred vertically.
		addAccountView.setPadding(DimensionUtil.toPx(20), 0, DimensionUtil.toPx(20), 0);
		addAccountView.setText(config.addNewAccount.text);
		
		addAccountView.setTextSize(DimensionUtil.toTextSize(config.addNewAccount.textSize, 
				DimensionUtil.getScale()));
		// The text colour switches between the normal and pressed values from the config.
		addAccountView.setTextColor(ColorStateUtil.createColorStateList(
				config.addNewAccount.textColor, config.addNewAccount.textPressColor));
		addAccountView.setGravity(Gravity.CENTER_VERTICAL);
		// The optional icon is drawn to the right of the text at its intrinsic size.
		if (StringUtils.isNotEmpty(config.addNewAccount.icon)) {
			Drawable icon = ImageLoader.loadDrawable(context, config.addNewAccount.icon);
			addAccountView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
			
		}
		addAccountView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				clickListener.onClick(AuthCtrl.ResultCodes.ADD_ACCOUNT, null);
			}
			
		});
		rootLayout.addView(addAccountView, params);
		// Same padding rule as the no-history panel: 20 pixels, or 10 before API level 14.
		int padding = 20;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			padding = 10;
		}
		rootLayout.setPadding(padding, padding, padding, padding);
		
		addView(rootLayout, layoutParams);
		// 布局总体
		FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP);
		setLayoutParams(rootParams);

	}



	/**
	 * Empty; the shown account changes only through showAccount.
	 */
	@Override
	public void refresh() {

	}

	/**
	 * 获得控件的配置.
	 */
	@Override
	public BaseConfig getConfig() {
		return config;
	}
	

}
