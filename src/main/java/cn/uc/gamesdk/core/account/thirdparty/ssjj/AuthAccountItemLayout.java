/*
 * Builds one row of a saved-account list: a relative layout holding a fixed-size inner container
 * with a current-account mark on the left, the account's display name in the middle and a delete
 * icon on the right. The constructor creates and places every child, then calls bindAccount to
 * fill in the name. Both icons are static and are loaded when the first row is built, so later
 * rows share the same drawables. A tap on the delete icon is forwarded, with the bound account, to
 * the listener set by setClickListener, and setCurrent puts the icon on the mark.
 */
package cn.uc.gamesdk.core.account.thirdparty.ssjj;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.account.widget.controller.ClickListener;
import cn.uc.gamesdk.core.widget.res.ImageLoader;
import cn.uc.gamesdk.lib.model.account.AccountInfo;
import cn.uc.gamesdk.lib.util.display.DimensionUtil;
import cn.uc.gamesdk.lib.util.text.StringUtils;

public class AuthAccountItemLayout extends RelativeLayout {

	/** 常量标签. */
	private static final String LOG_TAG = AuthAccountItemLayout.class.getSimpleName();
	
	/** 子视图ID */
	private static final int VIEW_ID_DELETE = 1;
	private static final int VIEW_ID_CURRENT = 2;
	private static final int VIEW_ID_NAME = 3;
	private static final int VIEW_ID_EXTRA = 4;
	
	private static final String DELETE_ICON_PATH = "del_user.9.png";
	private static final String CURRENT_ICON_PATH = "cur_user.png";
	
	/**
	 * Unscaled height in design units; it is passed through DimensionUtil.toPx when the row
	 * is built. Changing it affects only rows built afterwards, since each row reads it once in
	 * its constructor.
	 */
	public static int ITEM_HEIGHT = 65;
	
	/** 当前账号标识的图标. */
	private static Drawable CURRENT_ICON = null;
	/** 删除账号的图标. */
	private static Drawable DELETE_ICON = null;
	
	/** 容器 */
	private RelativeLayout container = null;
	/** 点击监听器 */
	private ClickListener<Integer> clickListener = null;
	/** 显示项绑定的账号 */
	AccountInfo account;
	private ImageView deleteButton;
	private ImageView currentMark;
	private TextView nameView;

	public AuthAccountItemLayout(Context context, AccountInfo account) {
		super(context);
		this.account = account;
		
		this.container = new RelativeLayout(context);
		
		LinearLayout.LayoutParams defaultParams = new LinearLayout.LayoutParams
			(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		this.deleteButton = new ImageView(context);
		deleteButton.setId(VIEW_ID_DELETE);
		this.currentMark = new ImageView(context);
		currentMark.setId(VIEW_ID_CURRENT);
		this.nameView = new TextView(context);
		nameView.setLayoutParams(defaultParams);
		nameView.setGravity(Gravity.LEFT);
		nameView.setId(VIEW_ID_NAME);
		nameView.setTextColor(Color.BLACK);
		
		// The null checks make each icon load once per process; later rows reuse the cached
		// drawables even when built with a different context.
		if (CURRENT_ICON == null) {
			CURRENT_ICON = ImageLoader.loadDrawable(context, CURRENT_ICON_PATH);
		}
		if (DELETE_ICON == null) {
			DELETE_ICON = ImageLoader.loadDrawable(context, DELETE_ICON_PATH);
		}
		
		// The delete icon is 75 design units wide, stretched over the full row height by FIT_XY
		// and pinned to the right edge.
		RelativeLayout.LayoutParams rp_delete = new RelativeLayout.LayoutParams(DimensionUtil.toPx(75),
				LayoutParams.MATCH_PARENT);
		rp_delete.addRule(RelativeLayout.CENTER_VERTICAL);
		rp_delete.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		deleteButton.setImageDrawable(DELETE_ICON);
		deleteButton.setScaleType(ScaleType.FIT_XY);
		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a listener the tap is ignored; with one, the listener gets
				// DELETE_ACCOUNT and this row's account as extras.
				if (clickListener != null) {
					clickListener.onClick(AuthCtrl.ResultCodes.DELETE_ACCOUNT, 
							account);
				}
			}
			
		});
		container.addView(deleteButton, rp_delete);
		
		RelativeLayout.LayoutParams rp_current = new RelativeLayout.LayoutParams(DimensionUtil.toPx(13),
				DimensionUtil.toPx(13));
		rp_current.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// These margins, like the 15 and 37 below, are raw pixels and are not passed through
		// DimensionUtil.toPx, so they do not scale with the design units.
		rp_current.rightMargin = 12;
		rp_current.leftMargin = 12;
		rp_current.addRule(RelativeLayout.CENTER_VERTICAL);
		container.addView(currentMark, rp_current);
		
		LinearLayout ll = new LinearLayout(context);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams
				(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llp.gravity = Gravity.CENTER_VERTICAL;
		llp.setMargins(15, 0, 15, 0);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		nameView.setTextSize(DimensionUtil.toTextSize(DimensionUtil.toPx(22), 
				DimensionUtil.getScale()));
		ll.addView(nameView, llp);
		
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
		        LayoutParams.MATCH_PARENT);
		containerParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// The name column takes the width left over once the delete icon sits on the right, and
		// its left margin keeps the text clear of the 13-unit current mark.
		containerParams.addRule(RelativeLayout.LEFT_OF, VIEW_ID_DELETE);
		containerParams.leftMargin = 37;
		container.addView(ll, containerParams);
		
		// The inner container is 460 by ITEM_HEIGHT design units, converted to pixels once, here.
		this.addView(container, new RelativeLayout.LayoutParams
				(DimensionUtil.toPx(460), DimensionUtil.toPx(ITEM_HEIGHT)));
		
		bindAccount();
	}
	
	public static void setItemHeight(int height) {
		// Takes effect only for rows constructed after the call.
		ITEM_HEIGHT = height;
	}

	/** 
	 * 绑定账号数据到视图上(显示: 用户名, 其次昵称, 最后用户ID).
	 */
	public void bindAccount() {
		// A null account leaves the name view empty. Fallback order is name, then nickname, then a
		// fixed prefix joined with the uid: name "" and nickname "Lee" shows "Lee"; both empty
		// with uid "88" shows the prefix followed by "88".
		if (account != null) {
		    String name = account.name;
			if (StringUtils.isNotEmpty(name)) {
			} else {
				name = account.nickname;
				if (StringUtils.isNotEmpty(name)) {
				} else {
					name = "4399玩家：" + account.uid;
				}
			}
		    
			if (nameView != null) {
				nameView.setText(name);
			}
		}
	}
	
	/**
	 * 设置点击事件监听器.
	 * @param listener
	 */
	public void setClickListener(ClickListener<Integer> listener) {
		this.clickListener = listener;
	}
	
	/**
	 * 设置是否当前选择用户项.
	 * @param isCurrent
	 */
	public void setCurrent(boolean isCurrent) {
		// Only true changes anything, setting the cached icon as the mark's background; false
		// leaves whatever background the mark already has.
		if (isCurrent) {
			currentMark.setBackgroundDrawable(CURRENT_ICON);
		}
	}
	
	
}
