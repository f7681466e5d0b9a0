/*
 * Keeps a floating-ball menu in step with broadcasts. The constructor builds the menu through the
 * subclass's createMenuData and registers a receiver for the bubble update action. Each broadcast
 * updates a static map of visibility per business; a business written as parent_child also affects
 * its parent. The map also records the message ids that caused a show. Every change reaches the
 * subclass through onVisibilityChanged, and a floater update broadcast follows. Both maps are
 * static, so every instance shares them.
 */
package cn.uc.gamesdk.core.menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import cn.uc.gamesdk.core.stat.StatCtrl;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatReporter;
import cn.uc.gamesdk.lib.menu.MenuData;
import cn.uc.gamesdk.lib.menu.MenuItemInfo;
import cn.uc.gamesdk.lib.util.text.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 应用内悬浮球菜单的抽象类
 * 
 */
public abstract class BasicMenuViewCtrl {

	private static final String TAG = "BasicMenuViewCtrl";

	/** menuData 需要通过createMenuData()来创建**/
	protected MenuData menuData = null;

	/** 菜单的view **/
	protected MenuView menuView = null;

	/** 上下文描述信息，广播时可能会用到 **/
	protected Context context;

	/**
	 * With the two-argument constructor this wraps the caller's listener so that click statistics
	 * are reported before the caller's listener runs; the other constructor stores the caller's
	 * listener as is.
	 */
	protected View.OnClickListener clickListener;

	public static final int MENU_ID_1 = 3277968;

	public static final int MENU_ID_2 = 3277970;

	public static final int MENU_ID_3 = 3277974;

	public static final int MENU_ID_4 = 2310708;

	public static final int MENU_ID_5 = 2310691;

	/** 隐藏状态标记 **/
	public static final String HIDDEN_STATE = "hidden";

	/** 缓存 当前的菜单的状态，是 显示 还是 隐藏 **/
	private static final Map<String, Boolean> visibilityState = new HashMap<String, Boolean>();

	/** 缓存 由于推送 而导致 菜单 展现的 消息ID **/
	private static final Map<String, Set<String>> businessMsgIds = new HashMap<String, Set<String>>();

	/** 消息的广播监听 **/
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Stays true unless a hide is actually carried out. The final onVisibilityChanged
			// therefore reports false only for a real hide, and reports true when a hide is
			// skipped because a child is still showing.
			boolean isAction = true;
			// Locking the shared static map serializes the receivers of all instances with
			// isBusinessShowing and refreshAll.
			synchronized (BasicMenuViewCtrl.visibilityState) {
			String business = intent.getStringExtra("business");
			boolean state = intent.getBooleanExtra("show", false);
				// A show flag always records the business as visible, together with its parents; a
				// hide flag acts only when no child business is still showing. An empty business
				// (logout) hides every business.
				if (StringUtils.isEmpty(business)) {
					// After this loop, the shared onVisibilityChanged call below still runs once
					// more, with the empty business and true.
					for (String key : visibilityState.keySet()) {
						visibilityState.put(key, false);
						onVisibilityChanged(key, false);
					}
					// Dropping all ids means later hides or clicks report nothing for messages
					// shown before this point.
					businessMsgIds.clear();
				} else if (state) { // 如果是显示标记位 ，显示，更新，刷新，全部都干
					String msgId = intent.getStringExtra("msgId");
					// A show without a msgId still marks the business visible but records no id to
					// report later; repeated ids collapse in the set.
					if (StringUtils.isNotEmpty(msgId)) {
						Set<String> msgIds = businessMsgIds.get(business);
						if (msgIds == null) {
							msgIds = new HashSet<String>();
							businessMsgIds.put(business, msgIds);
						}
						// 收集Business下的消息Id
						msgIds.add(msgId);
					}
					// add or refresh one
					visibilityState.put(business, true);
					// On a show only the direct parent is marked visible: for a_b_c this sets a_b
					// but not a, because updateVisibility recurses only for hides.
					updateVisibility(business, true);
				} else if (!isBusinessShowing(business)) {

					// Close statistics go out before the state turns false, since setMsgState
					// reports only while the business still reads as shown.
					setMsgState(business, "st_msg_close_%s");

					visibilityState.put(business, false);

					// Walks up the parents and hides each one that no other child keeps visible.
					updateVisibility(business, false);
					isAction = state;
				}

				onVisibilityChanged(business, isAction);
				Intent updatefloater = new Intent("uc.bubble.floater.update.action");
				BasicMenuViewCtrl.this.context.sendBroadcast(updatefloater);
			}
		}

	};

	/**
	 * 构造函数。
	 * 
	 * @param context
	 *            android环境上下文
	 * @param clickListener
	 *            菜单的点击监听器
	 */
	public BasicMenuViewCtrl(final Context context, final View.OnClickListener clickListener) {
		this.context = context;
		// The tag of every clicked view must be a MenuItemInfo, or the cast throws before the
		// caller's listener is reached.
		this.clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String business = ((MenuItemInfo) v.getTag()).getAction().getBusiness();
				setMsgState(business, "st_msg_c_%s");
				clickListener.onClick(v);
			}
		};
		// initMenu calls the abstract createMenuData while this superclass constructor runs, so
		// subclass fields are not yet initialized at that point.
		initMenu();
		registerReceiver();

		StatCtrl.recordMenuShow();
	}

	/**
	 * Builds no menu, registers no receiver and adds no click statistics; userId is unused, and
	 * menuView and menuData stay null until initMenu is called.
	 */
	public BasicMenuViewCtrl(Context context, String userId, View.OnClickListener callbackClickListener) {
		this.context = context;
		this.clickListener = callbackClickListener;
	}

	/**
	 * 设置StatisticsManager的消息状态
	 * 
	 * @param business
	 * @param statePattern
	 */
	private void setMsgState(String business, String statePattern) {
		// Reports one statistic per recorded message id by formatting statePattern with that id;
		// for example, st_msg_c_%s with id 42 gives st_msg_c_42. Nothing is reported when the
		// business is not shown or has no ids.
		if (statePattern == null || business == null)
			return;
		boolean shown = false;

		// A business never seen in a broadcast counts as hidden; unboxing the null directly would
		// throw.
		if (visibilityState.get(business) == null) {
			shown = false;
		} else {
			shown = visibilityState.get(business);
		}

		boolean hasMsg = businessMsgIds.containsKey(business) && shown;

		if (hasMsg) {

			Set<String> msgIds = businessMsgIds.get(business);
			if (msgIds != null) {
				if (StringUtils.contains(statePattern, "st_msg_close_%s") && shown) {
					for (String msgId : msgIds) {
						StatReporter.record(String.format(statePattern, msgId));
					}
					
				} else {
					for (String msgId : msgIds) {
						StatReporter.record(String.format(statePattern, msgId));
					}
				}
			}
		}
	}

	/**
	 * 判断管理business的显示状态
	 */
	private boolean isBusinessShowing(String business) {
		// Only strict descendants count: for business a, the prefix a_ matches a_b and a_b_c but
		// not a itself or ab.
		synchronized (visibilityState) {
			for (String key : visibilityState.keySet()) {
				if (key == null)
					continue;

				// Values are only ever stored as primitive true or false, so this unboxing does
				// not meet null.
				boolean state = visibilityState.get(key);
				if (key.startsWith(business + "_") && state) { // 标记位为显示，有一个显示，整体状态就为true；
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 解析广播Business里面的父Business，没有时返回空串
	 */
	private String parseBusiness(String business) {
		if (StringUtils.isNotEmpty(business)) {
			// Cuts at the last underscore, so a_b_c gives a_b and a gives an empty string; pos > 0
			// also treats a leading underscore, as in _a, as having no parent.
			int pos = business.lastIndexOf("_");
			if (pos > 0) {
				return business.substring(0, pos);
			}
		}
		return "";
	}

	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		// 注册消息广播
		IntentFilter msgFilter = new IntentFilter();
		// This is the same action that MenuMsgDisplayCtrl.markBusinessRead broadcasts with show
		// set to false.
		msgFilter.addAction("uc.bubble.update.action");
		context.registerReceiver(msgReceiver, msgFilter);
	}

	/**
	 * 如果收到广播，更新父Business的显示状态
	 * @param business
	 * @param state true 显示 else记录隐藏状态
	 */
	private boolean updateVisibility(String business, boolean state){
		// Returns true when the walk stops at an ancestor that another child keeps visible; the
		// receiver ignores this result.
		boolean isAction = false;
		String parent = parseBusiness(business);
		if (StringUtils.isNotEmpty(parent)) {
			if (state) {
				visibilityState.put(parent, true);
				onVisibilityChanged(parent, true);
			} else {
				// Hiding a_b_c while a_b_d is shown keeps a_b visible and stops. Otherwise a_b
				// reports its close statistics while it still reads as shown, is hidden, and the
				// walk continues to a.
				if (isBusinessShowing(parent)) {
					visibilityState.put(parent,true);
					onVisibilityChanged(parent, true);
					isAction = true;
				} else {
					setMsgState(parent, "st_msg_close_%s");
					visibilityState.put(parent,false);
					onVisibilityChanged(parent, false);
					isAction = updateVisibility(parent, false); // hide
				}
			}
		}
		return isAction;
	}
	
	/**
	 * 当显示状态发生改变时，通知ctrl去刷新界面
	 * @param business
	 * @param showing true为显示，false为隐藏
	 */
	protected abstract void onVisibilityChanged(String business, boolean showing);

	/**
	 * 创建MenuData
	 */
	protected abstract MenuData createMenuData();

	/**是否是菜单项的一部分*/
	protected abstract boolean isMenuItem(View view);

	/**
	 * 初始化悬浮球菜单。 <br>
	 * 先调用{@link #createMenuData()}创建菜单数据，再创建菜单视图并设置数据。
	 */
	protected void initMenu() {
		menuData = createMenuData();
		menuView = new MenuView(context, clickListener);
		menuView.setData(menuData);
	}

	/**
	 * 获取菜单视图
	 * @return {@link MenuView}
	 */
	public MenuView getMenuView() {
		return menuView;
	}

	/**
	 * 遍历ViewGroup找到Tag一致的View
	 * @param viewGroup
	 * @param tag
	 * @return
	 */
	protected View findViewByTag(ViewGroup viewGroup, String tag) {
		View result = null;
		// Depth-first search in child order. The subclass's isMenuItem decides which views are
		// items whose tags are compared. The first match is returned, or null if none is found.
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View view = viewGroup.getChildAt(i);
			if (isMenuItem(view)) {
				Object itemTag = view.getTag();
				// Each item's action must have a non-null business, because equals is called on
				// it.
				if (itemTag instanceof MenuItemInfo && ((MenuItemInfo) itemTag).getAction().getBusiness().equals(tag)) {
					result = view;
				}
			} else if (view instanceof ViewGroup) {
				result = findViewByTag((ViewGroup) view, tag);
			}
			if (result != null) {
				break;
			}
		}
		return result;
	}

	/** 获取悬浮球的菜单项 **/
	public MenuData getMenuDataItems() {
		return menuData;
	}

	/** 刷新所有界面 **/
	public final void refreshAll() {
		// Replays every recorded state to the subclass. Holding the lock keeps the receiver from
		// changing the map during iteration.
		synchronized (visibilityState) {
			for (String business : visibilityState.keySet()) {
				boolean state = visibilityState.get(business);
				onVisibilityChanged(business, state);
			}
		}
		
	}

	public void unregisterBroadcast() {
		// unregisterReceiver throws when the receiver was never registered, as happens with the
		// constructor that skips registerReceiver; that case is only logged.
		try {
			context.unregisterReceiver(msgReceiver);
		} catch (Exception e) {
			Logger.error(TAG,"unRegisterBroadcast", "未注册广播");
		}
	}
}
