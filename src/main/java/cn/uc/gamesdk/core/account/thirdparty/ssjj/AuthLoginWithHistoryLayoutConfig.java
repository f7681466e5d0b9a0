/*
 * Layout values for the 4399 login screen shown when saved accounts exist: a 460x320 box with a
 * title, an account field, an enter button and an add-account text button.
 */
package cn.uc.gamesdk.core.account.thirdparty.ssjj;

import cn.uc.gamesdk.core.widget.config.BaseConfig;
import cn.uc.gamesdk.core.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.widget.config.TextConfig;

/**
 * 有历史账号时登录界面的配置.
 */
public class AuthLoginWithHistoryLayoutConfig extends BaseConfig {

	private static AuthLoginWithHistoryLayoutConfig instance;

	public String bgNormalPath = "bg.9.png";
	public TextConfig titleConfig = new TextConfig();
	public BaseConfig accountConfig = new BaseConfig();
	public ButtonConfig buttonConfig = new ButtonConfig();
	public TextConfig addNewAccount = new TextConfig();

	/**
	 * Built once under the class lock; resolutionAdapt runs only on that first build.
	 */
	public static synchronized AuthLoginWithHistoryLayoutConfig getInstance() {
		if (instance == null) {
			instance = new AuthLoginWithHistoryLayoutConfig();
			instance.resolutionAdapt();
		}
		return instance;
	}

	private AuthLoginWithHistoryLayoutConfig() {
		width = 460;
		height = 320;
		titleConfig.text = "<font color='#333333'>4399账号登录</font>";
		titleConfig.textSize = 24;
		titleConfig.textColor = "#333333";
		accountConfig.width = 400;
		accountConfig.height = 70;
		// Stacked by top margin: account field from 60 to 130, button from 150 to 220, add-account
		// from 235 to 285, all within height 320.
		accountConfig.topMargin = 60;
		buttonConfig.width = 380;
		buttonConfig.height = 70;
		buttonConfig.topMargin = 150;
		buttonConfig.text = "进入游戏";
		buttonConfig.textSize = 20;
		buttonConfig.textColor = "#ffffff";
		buttonConfig.bgNormalPath = "btn_orange.9.png";
		buttonConfig.bgFocusPath = "btn_orange_press.9.png";
		addNewAccount.width = 160;
		addNewAccount.height = 50;
		addNewAccount.topMargin = 235;
		addNewAccount.text = "添加账号";
		addNewAccount.textSize = 16;
		addNewAccount.textColor = "#333333";
		// Text color while pressed, used together with the pressed background set below.
		addNewAccount.textPressColor = "#ff8800";
		addNewAccount.bgNormalPath = "btn_black.9.png";
		addNewAccount.bgFocusPath = "btn_black_press.9.png";
	}
}
