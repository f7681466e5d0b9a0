/*
 * Builds the login panel shown when no saved account exists: a background frame sized from its
 * config, an optional title, a content message, optional tips and one action button. initViews
 * reads everything from the AuthLoginNoHistoryLayoutConfig passed in and attaches the finished
 * frame to this widget. The only interaction is the button, which reports ADD_ACCOUNT to the
 * listener so the controller can start a fresh login. refresh does nothing and getConfig hands
 * back the same config object.
 */
package cn.uc.gamesdk.core.account.thirdparty.ssjj;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.uc.gamesdk.core.account.widget.controller.ClickListener;
import cn.uc.gamesdk.core.widget.res.ImageLoader;
import cn.uc.gamesdk.core.widget.view.ButtonWidget;
import cn.uc.gamesdk.core.widget.view.BaseWidget;
import cn.uc.gamesdk.core.widget.config.BaseConfig;
import cn.uc.gamesdk.lib.util.display.ColorUtil;
import cn.uc.gamesdk.lib.util.display.DimensionUtil;
import cn.uc.gamesdk.lib.util.text.StringUtil;

/**
 * 没有历史记录时登录界面布局信息.
 */
public class AuthLoginNoHistoryLayout extends BaseWidget {

	public static final String LOG_TAG = AuthLoginNoHistoryLayout.class.getSimpleName();
	
	/** 布局配置. */
	private AuthLoginNoHistoryLayoutConfig config;
	private TextView titleView;
	private TextView contentView;
	private TextView tipsView;
	private ImageView iconView;
	private ButtonWidget actionButton;
	private ClickListener<Integer> clickListener;
	
	/**
	 * 构造器.
	 * @param context
	 */
	public AuthLoginNoHistoryLayout(Context context,
			AuthLoginNoHistoryLayoutConfig config,
			int viewId,
			ClickListener<Integer> listener) {
		super(context, viewId);
		// The config is assigned before initViews runs because initViews reads it to size and
		// style every child.
		this.config = config;
		this.clickListener = listener;
		initViews();
	}
	
	/** 
	 * 初始化窗口控件.
	 */
	@Override
	protected void initViews() {

		
		//父容器布局
		rootLayout = new FrameLayout(context);
		ImageLoader.setBackground(rootLayout, config.bgNormalPath);
		// The frame's size comes from config.width and config.height; the frame is attached to
		// this widget only at the end of initViews.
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
		
		//提示信息
		contentView = new TextView(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				config.contentConfig.width, config.contentConfig.height,
				Gravity.CENTER_HORIZONTAL);
		params.topMargin = config.contentConfig.topMargin;
		
		// The configured content text is a format string whose first %s is filled with a fixed
		// word; the view shows at most three lines at 1.2 times line spacing inside its configured
		// box.
		contentView.setText(String.format(config.contentConfig.text, "玩家"));
		contentView.setLineSpacing(1.0f, 1.2f);
		contentView.setMaxLines(3);
		contentView.setTextSize(DimensionUtil.toTextSize(config.contentConfig.textSize,
				DimensionUtil.getScale()));
		contentView.setTextColor(ColorUtil.parseColor(config.contentConfig.textColor));
		
		rootLayout.addView(contentView, params);
		
		//提示信息
		if (config.tipsConfig.visibile) {
			// Created only when the config marks the tips visible; otherwise tipsView stays null.
			tipsView = new TextView(context);
			params = new FrameLayout.LayoutParams(
					config.tipsConfig.width, config.tipsConfig.height,
					Gravity.CENTER_HORIZONTAL);
			params.topMargin = config.tipsConfig.topMargin;
			tipsView.setText(config.tipsConfig.text);
			tipsView.setTextSize(DimensionUtil.toTextSize(config.tipsConfig.textSize, 
					DimensionUtil.getScale()));
			tipsView.setTextColor(ColorUtil.parseColor(config.tipsConfig.textColor));
			rootLayout.addView(tipsView, params);
		}
		
		//登录
		actionButton = new ButtonWidget(context);
		actionButton.setTextColor(ColorUtil.parseColor(config.buttonConfig.textColor));
		ImageLoader.setStateBackground(actionButton, config.buttonConfig.bgNormalPath, config.buttonConfig.bgFocusPath);
		params = new FrameLayout.LayoutParams(
				config.buttonConfig.width, config.buttonConfig.height,
				Gravity.CENTER_HORIZONTAL);
		params.topMargin = config.buttonConfig.topMargin;
		actionButton.setText(config.buttonConfig.text);
		actionButton.setTextSize(DimensionUtil.toTextSize(config.buttonConfig.textSize, 
				DimensionUtil.getScale()));
		actionButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Extras are null because there is no account yet; the listener must be non-null
				// by the time the button is tapped.
				clickListener.onClick(AuthCtrl.ResultCodes.ADD_ACCOUNT, null);
			}
			
		});
		rootLayout.addView(actionButton, params);
		// Padding is 20 pixels, or 10 on versions before API level 14, on all four sides of the
		// frame.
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
		// This widget wraps its content and sits at the top of its parent, so the frame's
		// configured size decides the panel size.
		setLayoutParams(rootParams);
	}
	
	

	/**
	 * Empty, since every view is fixed when initViews runs.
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
