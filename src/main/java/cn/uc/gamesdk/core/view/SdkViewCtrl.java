/*
 * Singleton that drives the SDK's host Activity. attachActivity hooks a listener into the
 * Activity's lifecycle, key and result events and runs any queued work. show opens a web page,
 * login widget, notice or dialog view according to activity_work_type, and the finish methods tear
 * the views down and close the Activity. runWithActivity runs a callback at once when an Activity
 * is attached; otherwise it asks the dispatcher to launch one and queues the callback until
 * attachActivity flushes it. acquire and release keep a count, and when it falls to zero the
 * Activity is finished.
 */
package cn.uc.gamesdk.core.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.ValueCallback;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.account.widget.BaseWidgetCtrl;
import cn.uc.gamesdk.core.account.widget.controller.BaseLoginController;
import cn.uc.gamesdk.core.bridge.WebBridge;
import cn.uc.gamesdk.core.dialog.ActivityGuard;
import cn.uc.gamesdk.core.notice.NoticeDialogConfig;
import cn.uc.gamesdk.core.notice.NoticeDialogManager;
import cn.uc.gamesdk.core.page.DialogView;
import cn.uc.gamesdk.core.page.ViewHistory;
import cn.uc.gamesdk.core.page.WebPageView;
import cn.uc.gamesdk.core.page.WebViewBridge;
import cn.uc.gamesdk.core.page.external.ExternalWebView;
import cn.uc.gamesdk.iface.IActivityControl;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.ToastUtil;
import cn.uc.gamesdk.lib.util.text.StringUtils;

import java.util.concurrent.ConcurrentLinkedQueue;

public class SdkViewCtrl
{
	private static final String TAG = "SdkViewCtrl";
	private static SdkViewCtrl instance = null;
	
	/**
	 * Receives each event after activityListener's own handling, except key events (11), which
	 * return before reaching it.
	 */
	SdkCallbackListener<Boolean, Bundle> callbackListener;
	
	private Activity activity = null;
	private WebBridge webBridge = null;
	private DialogView dialogView = null;
	/**
	 * Number of outstanding acquire calls; finish resets it to 0.
	 */
	private Integer retainCount = 0;
	
	/**
	 * Waiting file-chooser target, completed and cleared when an activity result with request code
	 * 101 arrives.
	 */
	private ValueCallback<Uri> fileChooserCallback = null;

	private final SdkCallbackListener<Boolean, Bundle> activityListener = new SdkCallbackListener<Boolean, Bundle>() {
		
		@SuppressLint("NewApi")
		public Boolean handleEvent(int eventType, final Bundle data) {
			switch(eventType) {
			case 1:
				break;
			case 9:
				if(webBridge != null) {
					webBridge.onResume();
				}
				break;
			case 10:
				if (webBridge != null) {
					webBridge.onPause();
				}
				break;
			case 8:
				if (webBridge != null) {
					webBridge.onStop();
				}
				
                // The Activity is finished on stop only when ToastUtil does not ask to keep it and
                // does ask to finish on stop.
                boolean shouldFinish = ToastUtil.shouldKeepActivity()?false:ToastUtil.shouldFinishOnStop();
                if (shouldFinish) {
                    ActivityGuard.markStopped();
                    finishActivity();
                }
				break;
			case 7:
				// Low memory goes to the web bridge if there is one, else to the dialog view,
				// never to both.
				if (webBridge != null) {
					webBridge.onLowMemory();
				} else if (dialogView != null) {
					dialogView.onLowMemory();
				}
				break;
			case 11:
				if (data != null) {
					int keyCode = data.getInt("keyCode");
					KeyEvent keyEvent = (KeyEvent) data.getParcelable("keyEvent");
					// The key goes to the first visible view in this order: web bridge, dialog
					// view, then the login widget. Its answer is returned directly.
					if (webBridge != null && webBridge.isShowing()) {
						return webBridge.onKeyDown(keyCode, keyEvent);
					} else if (dialogView != null && dialogView.isShowing()) {
						return dialogView.onKeyDown(keyCode, keyEvent);
					} else {
						return BaseWidgetCtrl.onKeyDown(activity, keyCode, keyEvent);
					}
				}
				return false;
			case 13:
				int requestCode = data.getInt("requestCode");
				int resultCode = data.getInt("resultCode");
				Intent intent = (Intent) data.getParcelable("data");
				// Only code 101 with both a web bridge and a waiting callback is handled. A
				// cancelled or non-OK pick delivers null, as does a path whose last segment
				// StringUtils rejects, and the callback is cleared so it fires once.
				if (requestCode == 101 
						&& webBridge != null && fileChooserCallback != null) {
					Uri result = null;
					if (intent != null && resultCode == Activity.RESULT_OK && intent.getData() != null) {
						result = intent.getData();
						if (StringUtils.isInvalidFileName(result.getLastPathSegment())) {
							ToastUtil.show("不能获取文件，请选择本地文件");
							result = null;
						}
					}
					
					fileChooserCallback.onReceiveValue(result);
					fileChooserCallback = null;
				}
				break;
			default:
				break;
			}
			
			if (callbackListener != null) {
				callbackListener.callback(eventType, data);
			}
			return false;
		}

		@Override
		public Boolean callback(int eventType, Bundle data) {
			return handleEvent(eventType, data);
		}
		
	};
	/**
	 * These flags make a second, overlapping finishWebBridge or finishDialogView call return at
	 * once instead of closing again.
	 */
	private volatile boolean webBridgeClosing = false;
	private volatile boolean dialogClosing = false;
	private final Object lock = new Object();
	
	/**
	 * Filled by runWithActivity, drained by flushPendingCallbacks and emptied when finish closes
	 * the Activity.
	 */
	private final ConcurrentLinkedQueue<Callback<Activity>> pendingCallbacks = new ConcurrentLinkedQueue<Callback<Activity>>();
	
	private SdkViewCtrl() {
	}
	
	public synchronized static SdkViewCtrl getInstance() {
		if (instance == null) {
			synchronized (SdkViewCtrl.class) {
				if (instance == null) {
					instance = new SdkViewCtrl();
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * Drains on the main handler: if the UI is not ready, the task reposts itself every 3000 ms
	 * until it is, then hands each callback the current activity with code -2.
	 */
	private void flushPendingCallbacks() {
		if (!pendingCallbacks.isEmpty()) {
			Runnable task = new Runnable() {
				
				@Override
				public void run() {
					boolean uiReady;
					if(uiReady = ToastUtil.isUiReady())
					{
						while (uiReady&&!pendingCallbacks.isEmpty()) {
							pendingCallbacks.poll().callback(-2, activity);
						}
					}else{
						GameConfig.mainHandler.postDelayed(this, 3000);
					}
				}
			};
			
			GameConfig.mainHandler.post(task);
		}
	}

	public SdkViewCtrl attachActivity(Activity activity) {
		// Only an Activity that implements IActivityControl is adopted; a null or other Activity
		// leaves the current one in place, but pending callbacks are still flushed.
		if (activity != null && activity instanceof IActivityControl) {
			((IActivityControl) activity).setListener(activityListener);
			this.activity = activity;
		}
		
		flushPendingCallbacks();
		return instance;
	}
	
	public void show(Bundle bundle) {
	    Logger.debug(TAG, "show", "==activity show==");
		if (activity == null || bundle == null) {
		    Logger.warn(TAG, "show", "Activity为空或者bundle参数为空，无法展示信息");
		    return;
		}
		
		// The first show call also records the Application and initialises ActivityTracker.
		if (GameConfig.application == null) {
			GameConfig.application = activity.getApplication();
			ActivityTracker.getInstance().init();
		}
		
		// A bundle carrying saved state restores GameConfig and closes the Activity instead of
		// showing anything.
		if (bundle.containsKey("state")) {
			GameConfig.restoreState(bundle.getBundle("state"));
			finishActivity();
			return;
		}

		final int workType = bundle.getInt("activity_work_type");
		switch (workType) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 6:
		case 8:
		case 11:
			if (workType == 11) {
				bundle.putBoolean("isHardwareAccelerated", true);
			}
			Logger.debug(TAG, "show", "==Open Activity==");
			// An existing web bridge is reused and given the bundle as a new intent. Otherwise
			// type 6 creates a WebPageView, type 8 an ExternalWebView and the other types a
			// WebViewBridge, and addView runs in both cases.
			if (webBridge != null) {
	            Logger.debug(TAG, "show", "==Activity New Intent==");
	            Intent intent = new Intent();
	            intent.putExtra("data", bundle);
	            webBridge.onNewIntent(intent);
			} else {
				switch (workType) {
				case 6:
					webBridge = new WebPageView(activity, bundle);
					break;
				case 8:
					webBridge = new ExternalWebView(activity, bundle);
					break;
				default:
					webBridge = new WebViewBridge(activity, bundle);
					break;
				}
			}
			
			try {
                webBridge.addView();
            } catch (Exception e) {
                
            }
			break;
		case 5:
			Logger.debug(TAG, "show", "==Start widget==");
			int loginViewType = bundle.getInt("login_view_type");
			// Only one widget is shown at a time. An unknown login_view_type yields no controller,
			// which is reported with the bundle contents and ends the call.
			if(!BaseWidgetCtrl.isShowing()){
				BaseLoginController loginController = BaseWidgetCtrl.getController(loginViewType, activity);
				if (loginController == null) {
					Logger.report(TAG, "show", "", "", new IllegalArgumentException("登录参数无效--bundle:" + StringUtils.bundleToString(bundle)),
							2, "core_4.3.4");
					return;
				}
				loginController.showView();
				BaseWidgetCtrl.setShowing(true);
			} else {
				Logger.warn(TAG, "show", "loginwidge is showing");
			}
			break;
		case 7:
		    String title = bundle.getString("title");
            String content = bundle.getString("content");
            NoticeDialogConfig noticeConfig = NoticeDialogManager.getInstance().createConfig();
            noticeConfig.titleConfig.text = title;
            noticeConfig.contentConfig.text = content;
            noticeConfig.btnConfig.visibile = false;
            
            NoticeDialogManager.show(activity, noticeConfig);
            break;
		case 9:
		    Logger.debug(TAG, "show", "==Open Activity==");
            // Like the web bridge, an existing dialog view is reused with the bundle as a new
            // intent.
            if (dialogView != null) {
                Logger.debug(TAG, "show", "==Activity New Intent==");
                Intent intent = new Intent();
                intent.putExtra("data", bundle);
                dialogView.onNewIntent(intent);
            } else {
                dialogView = new DialogView(activity, bundle);
            }
            dialogView.addView();
            break;
		default:
			break;
		}
	}
	
	public void setFileChooserCallback(ValueCallback<Uri> callback) {
		fileChooserCallback = callback;
	}
	
	public void setCallbackListener(
			SdkCallbackListener<Boolean, Bundle> callbackListener) {
		this.callbackListener = callbackListener;
	}

	/**
	 * With no Activity, only the first queued request launches one, by dispatching event 0 with a
	 * work-type-10 intent flagged NEW_TASK and SINGLE_TOP and the top Activity's full-screen
	 * state. Later requests just join the queue. With an Activity attached, the callback runs at
	 * once on the calling thread.
	 */
	public synchronized void runWithActivity(Callback<Activity> callback) {
		
		synchronized (lock) {
			if (activity == null) {
				if (pendingCallbacks.size() == 0) {
					Bundle param = new Bundle();
					param.putString("from", "core");
					param.putInt("activity_work_type", 10);
					Intent intent = new Intent();
					intent.putExtra("data", param);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					Activity topActivity = ActivityTracker.getInstance().getTopActivity();
					if (topActivity != null) {
						intent.putExtra("isFullScreen",
								(topActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN);
					}
					
					Bundle data = new Bundle();
					data.putParcelable("intent", intent);
					CoreDispatcher.getInstance().getSdkCallbackListener()
							.callback(0, data);
				}
				pendingCallbacks.add(callback);
			} else {
				callback.callback(-2, activity);
			}
		}
		
	}
	
	/**
	 * Both views, the history, the widget state and the retain count are always reset. The
	 * Activity and the pending queue are dropped only when ActivityGuard.canFinish allows it.
	 */
	public void finish(boolean finishAnim) {
	    Logger.debug(TAG, "finish", "==finish==");
		retainCount = 0;
		finishAll();
		ViewHistory.clearHistoryStack();
		BaseWidgetCtrl.reset();
		if (activity != null && ActivityGuard.canFinish()) {
			activity.finish();
			if (finishAnim) {
				activity.overridePendingTransition(0, 0);
			}
			activity = null;
			pendingCallbacks.clear();
		}
	}

	public boolean onKeyEvent(int keyCode, KeyEvent event) {
	    Logger.debug(TAG, "onKeyEvent", "==onKeyEvent==");
		return activity != null ? activity.onKeyDown(keyCode, event) : false;
	}

	public Activity getActivity() {
		return activity;
	}

	public void finishAll() {
	    finishWebBridge();
	    finishDialogView();
	}

	public void finishWebBridge() {
	    if (webBridgeClosing) {
	        return;
	    }
	    
	    webBridgeClosing = true;
        if (webBridge != null) {
            // 首先假定只有一个线程真正在关闭WebBridge.
		    synchronized (webBridge) {
                if (webBridge != null) {
                    webBridge.finish();
                    webBridge = null;
                }
            }
		}
		
        webBridgeClosing = false;
	}
	
	public void finishDialogView() {
        if (dialogClosing) {
            return;
        }
        
        dialogClosing = true;
        if (dialogView != null) {
            // 首先假定只有一个线程真正在关闭DialogView.
            synchronized (dialogView) {
                if (dialogView != null) {
                    dialogView.finish();
                    dialogView = null;
                }
            }
        }
        
        dialogClosing = false;
    }
	
	public boolean isActivityAlive() {
		return (activity != null && !activity.isFinishing());
	}
	
	public void finishActivity() {
		finish(false);
	}

	public void acquire() {
	    synchronized (lock) {
	        // A negative count is first clamped to 0, so acquire always leaves it at 1 or more.
	        if (retainCount < 0) {
	            retainCount = 0;
	        }
	        retainCount++;
	    }
	}

	public void release() {
	    synchronized (lock) {
	        // The count never stays negative: after two acquires, the second release brings it to
	        // 0 and finishes the Activity, and a release with no prior acquire does the same.
	        retainCount--;
	        if (retainCount <= 0) {
	            retainCount = 0;
	            finishActivity();
	        }
	    }
		
	}
}
