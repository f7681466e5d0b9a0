/*
 * Keeps a dialog's history of shown views. switchView pushes the current view onto a stack and
 * shows the new one through the subclass's attachView, and showUrl wraps a URL in a
 * RemoteNoticeElement before switching to it. onBackPressed lets the web view from getWebView go
 * back first, then pops the stack, then shows the fallback view, and only then falls to the
 * parent's onBackPressed. handleBack skips the history: it closes the dialog or jumps to the
 * fallback.
 */
package cn.uc.gamesdk.core.dialog;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import cn.uc.gamesdk.core.advert.element.RemoteNoticeElement;
import cn.uc.gamesdk.core.business.BusinessMap;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.text.StringUtils;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DynamicDialog extends ActivityGuard {
	/**
	 * Earlier views, the most recent on top; switchView takes a view out of the stack before
	 * showing it, so the shown view is not also kept here.
	 */
	private Stack<View> viewStack = new Stack<View>();
	private View fallbackView;
	protected View currentView;
	
	private final static String TAG = "DanamicDialog";

	public DynamicDialog(Activity activity) {
		super(activity);
	}
	
	/**
	 * 实际的视图展示
	 */
	private void replaceView(final View view){
		Logger.debug(TAG, "replace", "");
		attachView(view);
		currentView = view;
	}
	
	/**
	 * 加载视图，需要注意防增删view处理, 子类自己调
	 * @param view
	 */
	protected abstract void attachView(View view);

	/**
	 * 打开业务页面
	 * @param business 业务类型,英文字串
	 */
	public void showBusiness(String business){
		// A null URL skips the parameter; otherwise "page" becomes "page?from=sdk_action" and
		// "page?id=1" becomes "page?id=1&from=sdk_action".
		String url = BusinessMap.getUrl(business);
		//补上统计参数; 没有地址时交给showUrl的空地址检查
		if (url != null) {
			url += (url.contains("?") ? "&" : "?") + "from=sdk_action";
		}
		Logger.debug(TAG, "showBusiness", "business:"+business+"url:" + url);
		this.showUrl(url);
	}
	
	/**
	 * 1、保存之前的页面，支持返回历史；
	 * 2、支持多次调用此接口，每次都显示当前的页面，支持深入多层；
	 * @param view
	 */
	public void switchView(View view){
		// A null view, or the view already shown, is ignored, so repeated calls do not grow the
		// history.
		if(view != null && view != currentView){
			if(currentView != null){
				viewStack.push(currentView);
			}
			//如果视图已经存在，则去除
			if(viewStack.contains(view)){
				viewStack.remove(view);
			}
			replaceView(view);
		}
	}
	
	/**
	 * 显示一个指定URL的页面
	 * 
	 * @param url	页面地址
	 */
	public void showUrl(String url){
		if(StringUtils.isEmpty(url)){
			Logger.error(TAG, "showUrl", "url为空");
		}else{
			JSONObject noticeInfo = new JSONObject();
			try {
				noticeInfo.put("itemType", "remoteNotice");
				noticeInfo.put("remoteNoticeUrl", url);
			} catch (JSONException e) {
				// ignore
			}
			// Each call builds a new element, so showing one URL twice gives two separate views in
			// the history.
			RemoteNoticeElement remoteEle = new RemoteNoticeElement(this.getOwnerActivity(), noticeInfo);
			switchView(remoteEle);
		}
	}
	
	/**
	 * 设置当前dialog的上层View
	 * @param view
	 */
	public void setFallbackView(View view){
		fallbackView = view;
	}
		
	public View getCurrentView(){
		return currentView;
	}
	
	/**
	 * 清空stack
	 */
	public void clearViewStack(){
		// Only the history is dropped; the shown view stays.
		viewStack.clear();
	}
	
	/**
	 * 处理返回键的业务逻辑，规则是：
	 * 1、正在展示上层页面，关闭当前整个面板；
	 * 2、设置了上层页面，则返回到上层页面；
	 * 3、否则清空历史并关闭当前整个面板；
	 */
	public void handleBack(){
		// Back while the fallback is showing closes the whole dialog.
		if (this.currentView == fallbackView) {
			dismiss();
			return;
		}
		
		if (fallbackView != null) {
			switchView(fallbackView);
			return;
		}
		
		// 以下逻辑假定外部行为： 不调用 setFallbackView, 直接使用  switchView 来显示二级菜单
		viewStack.clear();
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		boolean executed = goBackInWebView();
		if (!executed) {
			if(!viewStack.isEmpty()){
				View view = viewStack.pop();
				replaceView(view);
			}else if(fallbackView != null && currentView != fallbackView){
				// switchView pushes the current view, so a later back from the fallback pops back
				// to that view instead of closing.
				switchView(fallbackView);
			} else {
				super.onBackPressed();
			}
		}
		
	}
	
	/**
	 * 处理webview返回
	 * @return true: webview已经处理返回，false: 没有交给webview处理
	 */
	private boolean goBackInWebView(){
		boolean result = false;
		WebView webView = getWebView();
		if(webView!= null && webView.canGoBack()){
			webView.goBack();
			result = true;
		}
		Logger.debug(TAG, "doWebGoBack", "result:"+result);
		return result;
	}
}
