/*
 * Layout values for the 4399 login screen shown when no saved account exists: a 460x300 box with a
 * title, a welcome text, a hint and an add-account button.
 */
package cn.uc.gamesdk.core.account.thirdparty.ssjj;

import cn.uc.gamesdk.core.widget.config.BaseConfig;
import cn.uc.gamesdk.core.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.widget.config.TextConfig;

/**
 * 没有历史账号时登录界面的配置.
 */
public class AuthLoginNoHistoryLayoutConfig extends BaseConfig {

	private static AuthLoginNoHistoryLayoutConfig instance;

	public String bgNormalPath = "bg.9.png";
	public TextConfig titleConfig = new TextConfig();
	public TextConfig contentConfig = new TextConfig();
	public TextConfig tipsConfig = new TextConfig();
	public ButtonConfig buttonConfig = new ButtonConfig();

	/**
	 * Built once under the class lock; resolutionAdapt runs only on that first build.
	 */
	public static synchronized AuthLoginNoHistoryLayoutConfig getInstance() {
		if (instance == null) {
			instance = new AuthLoginNoHistoryLayoutConfig();
			instance.resolutionAdapt();
		}
		return instance;
	}

	private AuthLoginNoHistoryLayoutConfig() {
		width = 460;
		height = 300;
		titleConfig.text = "<font color='#333333'>4399账号登录</font>";
		titleConfig.textSize = 24;
		titleConfig.textColor = "#333333";
		contentConfig.width = 420;
		contentConfig.height = 80;
		// The top margins stack the parts: content from 60 to 140, hint from 140 to 180, button
		// from 190 to 260, all within height 300.
		contentConfig.topMargin = 60;
		// The text keeps its %s slot as is.
		contentConfig.text = "欢迎你, %s! 还没有登录过的4399账号";
		contentConfig.textSize = 18;
		contentConfig.textColor = "#666666";
		tipsConfig.width = 420;
		tipsConfig.height = 40;
		tipsConfig.topMargin = 140;
		tipsConfig.text = "添加账号后即可进入游戏";
		tipsConfig.textSize = 14;
		tipsConfig.textColor = "#999999";
		buttonConfig.width = 380;
		buttonConfig.height = 70;
		buttonConfig.topMargin = 190;
		buttonConfig.text = "添加账号";
		buttonConfig.textSize = 20;
		buttonConfig.textColor = "#ffffff";
		buttonConfig.bgNormalPath = "btn_orange.9.png";
		buttonConfig.bgFocusPath = "btn_orange_press.9.png";
	}
}
