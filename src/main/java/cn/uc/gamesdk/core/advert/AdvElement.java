/*
 * Base view for advertisement items described by JSON. The JSON constructor reads position,
 * action, showLinkWith, from and st, folds the open mode and source into one command string in the
 * form ActionController.doAction parses, and installs a click listener that runs it and then
 * reports the stat tag. Subclasses implement refresh and can call loadImage to fetch a drawable in
 * the background and applyConfig to resize and reposition themselves once they have a parent.
 * setClickUrl installs a different click behaviour that opens an external page; since a view keeps
 * one click listener, whichever is set last wins.
 */
package cn.uc.gamesdk.core.advert;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.uc.gamesdk.core.widget.config.BaseConfig;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatReporter;
import cn.uc.gamesdk.lib.util.BrowserUtil;
import cn.uc.gamesdk.lib.util.text.StringUtils;
import cn.uc.gamesdk.lib.util.ui.BitmapLoader;

import org.json.JSONObject;

public abstract class AdvElement extends RelativeLayout {
	
	private final String tag = "AdvElement";

	/**
	 * 元素类型
	 */
	public static class ElementType {
		/**
		 * 类型：文字
		 */
		public static final String TEXT = "text";
		/**
		 * 类型：图片
		 */
		public static final String IMAGE = "image";
		/**
		 * 类型:按钮
		 */
		public static final String BUTTON = "button";
		/**
		 * 类型：远程公告
		 */
		public static final String REMOTE_NOTICE = "remoteNotice";
		/**
		 * 类型：群组
		 */
		public static final String GROUP = "group";
	}

	protected BaseConfig config;
	/**
	 * 在广告群组中的位置
	 */
	public int position;
	/**
	 * 该元素点击后需要执行的操作
	 */
	private String action;
	
	private BitmapLoader bitmapLoader = BitmapLoader.getInstance();
	protected String showLinkWith; //网页的打开方式
	
	protected Context context;
	protected String statTag;    //统计信息
	private String clickUrl;
	protected Callback<String> callback;
	
	
	
	public AdvElement(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * 根据item的jsonObject创建元素
	 * @param context context
	 * @param jsonObject item的jsonObject
	 */
	public AdvElement(Context context ,JSONObject jsonObject) {
		this(context);
		if(null != jsonObject) {
			// optInt and optString return 0 or "" for missing keys, so an item without these
			// fields gets position 0 and an empty action, and no click listener is installed.
			position = jsonObject.optInt("position");    //在广告群组中的位置
			action = jsonObject.optString("action");    //该元素点击后需要执行的action
			
			showLinkWith = jsonObject.optString("showLinkWith");
			// Example: action "displayWebPage::u" with showLinkWith "webview" becomes
			// "displayWebPage::u`webview", which displayWebPage in ActionController splits on the
			// backtick.
			if(null != action && action.startsWith("displayWebPage") && StringUtils.isNotEmpty(showLinkWith)) {
				action = action + "`" + showLinkWith;
			}
			
			String from = jsonObject.optString("from");
			if(StringUtils.isNotEmpty(from) && null != action && action.startsWith("business")) {
				// Example: "business::42" with from "banner" becomes "business::42::banner", whose
				// third field performBusiness uses as the source.
				action = action + "::" + from;
			}
			statTag = jsonObject.optString("st");    //统计需要上传的数据
			if(StringUtils.isNotEmpty(action)) {     //点击响应函数
				this.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The stat tag is reported after the action has run, and only when "st"
						// was present.
						ActionController.doAction(action);
						if(StringUtils.isNotEmpty(statTag)) {  //统计
							StatReporter.report(statTag);
						}
					}
				});
			}
		}
	}
	
	
	/**
	 * 加载网页
	 */
	private void performAction() {
		if(StringUtils.isNotEmpty(clickUrl)) {
			// openUrl returning false is only logged; the user gets no feedback.
			if(!BrowserUtil.openUrl(this.context, clickUrl)) {
				Logger.error(tag,"performAction","广告点击跳转到网页失败");
			}
		}
	}
	
	public void reset() {
		
	}
	
	/**
	 * 刷新显示
	 */
	public abstract void refresh();
	

	/**
	 * 后台加载图片
	 * @param context context
	 * @param url  url
	 * @param imageCallback   imageCallback
	 */
	protected void loadImage(final Context context,final String url,final Callback<Drawable>  imageCallback) {
		// doInBackground runs off the UI thread and onPostExecute on it, so imageCallback may
		// safely touch views. A null url delivers a null drawable, http-style urls go through
		// BitmapLoader, and anything else is loaded as a local resource path.
		new AsyncTask<Void, Void, Drawable>(){
			@Override
			protected Drawable doInBackground(Void... params) {
				Drawable result = null;
				if(null == url) {
					return null;
				}
				Logger.debug(tag,"doInBackground","url："+url);
				if(StringUtils.isUrl(url)) { //网络地址
					Bitmap bmp = bitmapLoader.loadBitmap(url);
					result = new BitmapDrawable(bmp);
				} else {
					result = cn.uc.gamesdk.core.widget.res.ImageLoader.loadDrawable(context, url);
				}
				
				return result;
			}
			
			@Override
			protected void onPostExecute(Drawable result) {
				showDrawable(result);
			}
			
			protected void showDrawable(Drawable drawable) {
				// The drawable, which may be null, is passed on with the code -2.
				imageCallback.callback(-2, drawable);
			}
		}.execute();
	
	}
	
	/**
	 * 更新布局配置
	 * @param widgetConfig 布局配置
	 */
	public void applyConfig(BaseConfig widgetConfig) {
		// Needs layout params, which a view normally gets once added to a parent; without them the
		// call only logs. A zero width or height in the config keeps the current value.
		if(null == widgetConfig) {
			return ;
		}
		ViewGroup.LayoutParams currentLayoutParams = this.getLayoutParams();
		if(null == currentLayoutParams) {
			Logger.error(tag,"updateLayoutConfig","控件未添加到布局，无法更新布局");
			return;
		}
		if(widgetConfig.width != 0)
			currentLayoutParams.width = widgetConfig.width;
		if(widgetConfig.height != 0)
			currentLayoutParams.height = widgetConfig.height;
		
		if(currentLayoutParams instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams) currentLayoutParams).weight = widgetConfig.layoutWeight;
			if(widgetConfig.layoutWeight != 0)  //weight不为0时宽度由weight决定
				currentLayoutParams.width = 0;
		}
		if(currentLayoutParams instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) currentLayoutParams;
			// All four margins and, below, all four paddings are replaced, including any the
			// config leaves at 0.
			marginLayoutParams.setMargins(widgetConfig.leftMargin, widgetConfig.topMargin, widgetConfig.rightMargin, widgetConfig.bottomMargin);
		}
		this.setLayoutParams(currentLayoutParams);
		this.setPadding(widgetConfig.leftPadding, widgetConfig.topPadding, widgetConfig.rightPadding, widgetConfig.bottomPadding);
	}
	
	public void setCallback(Callback<String> callback) {
		this.callback = callback;
	}
	
	/**
	 * 设置元素点击之后跳转的外部网页
	 * @param url 网页地址
	 */
	public void setClickUrl(String url) {
		if(StringUtils.isNotEmpty(url)) {
			clickUrl = url;
			// Replaces any action listener set by the JSON constructor, so a click opens clickUrl
			// instead of running the action.
			this.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					performAction();
				}
			});
		}
	}
	
	
}
