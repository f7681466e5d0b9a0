/*
 * Maps a login page type to the statistics ids logged for that page's events. forLoginType is the
 * only way to get an instance, because the constructor is private, and it builds each model once
 * and keeps it in a static cache keyed by type. Each builder sets only the events its page has, so
 * every other field stays 0. View classes read a field from the model and hand it to
 * StatFlagLogger.
 */
package cn.uc.gamesdk.stat;

import android.util.SparseArray;

import cn.uc.gamesdk.common.check.DebugAssert;

/**
 * 登录流程打点数据模型
 */
public class LoginTrackModel {

	/**
	 * Holds one model per type for the life of the process. Models are shared and their fields are
	 * public and writable, so a change made by one caller is seen by every later caller for that
	 * type.
	 */
	private static final SparseArray<LoginTrackModel> pageCache = new SparseArray<>();

	/**
	 * Each field is a statistics id for one event on the page; 0 means the page has no id for that
	 * event.
	 */
	public int quickRegClick;
	public int onekeyClick;
	public int loginSubmitEvent;
	public int pageView;
	public int backClick;
	public int confirmClick;
	public int smsClick;
	public int thirdPartyClick;
	public int closeClick;
	public int secondaryClick;
	public int phoneInputClick;
	public int switchAccountClick;
	public int pageExposure;
	public int agreementClick;

	/**
	 * 根据不同的登录模式，构造不同的 event model
	 */
	public static LoginTrackModel forLoginType(int type) {
		// An unknown type stores an empty model under its key, so later calls return it without
		// running the debug check again.
		LoginTrackModel model = pageCache.get(type);
		// Only the first call for a type builds a model. For example, the first call with 105 runs
		// buildOneKeyAlt (pageView 118001), and any later call with 105 returns that same object
		// from the cache.
		if (model == null) {
			switch (type) {
				case 100:
					model = buildOneKeyLogin();
					break;
				case 105:
					model = buildOneKeyAlt();
					break;

				case 106:
					model = buildPhoneLogin();
					break;
				case 108:
					model = buildPhoneLoginAlt();
					break;

				case 60:
					model = buildAccountLogin();
					break;
				case 61:
					model = buildAccountLoginAlt();
					break;

				case 63:
					model = buildSmsLogin();
					break;
				case 64:
					model = buildSmsLoginAlt();
					break;

				case 200:
					model = buildThirdPartyLogin();
					break;
				case 201:
					model = buildThirdPartyAlt();
					break;

				case 107:
					model = buildDefault();
					break;
				default:
					// Trips the debug check with a false condition. If that check returns, an
					// empty model is used for the type.
					DebugAssert.check(false, "未知登录类型，没有对应的打点模型");
					model = new LoginTrackModel();
					break;
			}
			// A type without a case gets a model whose ids are all 0.
			pageCache.put(type, model);
		}
		return model;
	}

	/**
	 * The only builder that sets onekeyClick; it has no submit, close, confirm or back ids.
	 */
	private static LoginTrackModel buildDefault() {
		LoginTrackModel model = new LoginTrackModel();
		model.pageView = 101001;
		model.secondaryClick = 101002;
		model.onekeyClick = 101006;
		return model;
	}

	/**
	 * Within one builder, every id shares one six-digit block, here 117001 to 117007.
	 */
	private static LoginTrackModel buildOneKeyLogin() {
		LoginTrackModel model = new LoginTrackModel();
		model.pageView = 117001;
		model.quickRegClick = 117002;
		model.loginSubmitEvent = 117003;
		model.thirdPartyClick = 117004;
		model.closeClick = 117005;
		model.confirmClick = 117006;
		model.backClick = 117007;
		return model;
	}

	/**
	 * Each Alt builder adds secondaryClick and moves the ids after it up by one, e.g.
	 * thirdPartyClick here is 118005 against 117004.
	 */
	private static LoginTrackModel buildOneKeyAlt() {
		LoginTrackModel model = new LoginTrackModel();
		model.pageView = 118001;
		model.quickRegClick = 118002;
		model.loginSubmitEvent = 118003;
		model.secondaryClick = 118004;
		model.thirdPartyClick = 118005;
		model.closeClick = 118006;
		model.confirmClick = 118007;
		model.backClick = 118008;
		return model;
	}

	/**
	 * Only the phone and account builders set smsClick.
	 */
	private static LoginTrackModel buildPhoneLogin() {
		LoginTrackModel model = new LoginTrackModel();
		model.pageView = 102001;
		model.quickRegClick = 102002;
		model.loginSubmitEvent = 102003;
		model.thirdPartyClick = 102004;
		model.closeClick = 102005;
		model.confirmClick = 102006;
		model.backClick = 102007;
		model.smsClick = 102008;
		return model;
	}

	private static LoginTrackModel buildPhoneLoginAlt() {
		LoginTrackModel model = new LoginTrackModel();
		model.pageView = 103001;
		model.quickRegClick = 103002;
		model.loginSubmitEvent = 103003;
		model.secondaryClick = 103004;
		model.thirdPartyClick = 103005;
		model.closeClick = 103006;
		model.confirmClick = 103007;
		model.backClick = 103008;
		model.smsClick = 103009;
		return model;
	}

	/**
	 * Account and SMS builders set phoneInputClick and switchAccountClick where the one-key and
	 * phone builders set quickRegClick and thirdPartyClick.
	 */
	private static LoginTrackModel buildAccountLogin() {
		LoginTrackModel model = new LoginTrackModel();
		model.pageView = 104001;
		model.phoneInputClick = 104002;
		model.loginSubmitEvent = 104003;
		model.switchAccountClick = 104004;
		model.closeClick = 104005;
		model.confirmClick = 104006;
		model.backClick = 104007;
		model.smsClick = 104008;
		return model;
	}

	private static LoginTrackModel buildAccountLoginAlt() {
		LoginTrackModel model = new LoginTrackModel();
		model.pageView = 105001;
		model.phoneInputClick = 105002;
		model.loginSubmitEvent = 105003;
		model.secondaryClick = 105004;
		model.switchAccountClick = 105005;
		model.closeClick = 105006;
		model.confirmClick = 105007;
		model.backClick = 105008;
		model.smsClick = 105009;
		return model;
	}

	private static LoginTrackModel buildSmsLogin() {
		LoginTrackModel model = new LoginTrackModel();
		model.pageView = 106001;
		model.phoneInputClick = 106002;
		model.loginSubmitEvent = 106003;
		model.switchAccountClick = 106004;
		model.closeClick = 106005;
		model.confirmClick = 106006;
		model.backClick = 106007;
		return model;
	}

	private static LoginTrackModel buildSmsLoginAlt() {
		LoginTrackModel model = new LoginTrackModel();
		model.pageView = 107001;
		model.phoneInputClick = 107002;
		model.loginSubmitEvent = 107003;
		model.secondaryClick = 107004;
		model.switchAccountClick = 107005;
		model.closeClick = 107006;
		model.confirmClick = 107007;
		model.backClick = 107008;
		return model;
	}

	/**
	 * Third-party builders set only four or five fields, and their ids skip within the block
	 * (108001, then 108004).
	 */
	private static LoginTrackModel buildThirdPartyLogin() {
		LoginTrackModel model = new LoginTrackModel();
		model.pageView = 108001;
		model.pageExposure = 108004;
		model.loginSubmitEvent = 108006;
		model.agreementClick = 108007;
		return model;
	}

	private static LoginTrackModel buildThirdPartyAlt() {
		LoginTrackModel model = new LoginTrackModel();
		model.pageView = 109001;
		model.pageExposure = 109004;
		model.loginSubmitEvent = 109006;
		model.secondaryClick = 109007;
		model.agreementClick = 109008;
		return model;
	}

	private LoginTrackModel() {

	}

}
