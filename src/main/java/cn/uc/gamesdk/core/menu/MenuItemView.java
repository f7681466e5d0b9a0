/*
 * Builds one menu entry: a vertical inner LinearLayout holding a 27dp icon above a single-line
 * label, added to this outer layout. The icons load once from the MenuItemInfo URLs during
 * construction. After that, the press and selection methods only swap the stored drawables, text
 * colours and background. bindTouchListener links touch events to the pressed look without
 * consuming them, so a click listener set elsewhere still fires.
 */
package cn.uc.gamesdk.core.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.widget.res.ImageLoader;
import cn.uc.gamesdk.lib.menu.MenuItemInfo;
import cn.uc.gamesdk.lib.util.display.ColorUtil;
import cn.uc.gamesdk.lib.util.display.DimensionUtil;
import cn.uc.gamesdk.lib.util.text.StringUtils;

/**
 * 菜单项视图。 <br>
 * 继承于LinearLayout,包含子视图如图标(ImageView)、文字(TextView)等。
 * 
 */
public class MenuItemView extends LinearLayout {

	/** 图标图片视图ID */
	public static final int ICON_VIEW_ID = 2131034112;
	/** 文字视图ID */
	public static final int TEXT_VIEW_ID = 2131034113;

	/** 菜单项上下文信息 */
	private Context context;

	/** 图标视图 */
	private ImageView iconView;

	/** 正常状态下的图标图片 */
	private Drawable normalIcon;

	/** 按下状态下的图标图片 */
	private Drawable pressedIcon;

	/** 选中状态下的背景图片 */
	private Drawable selectedBackground;

	/** 文字视图 */
	private TextView textView;

	/** 正常状态下的字体颜色 */
	private int normalColor;

	/** 按下状态下的字体颜色 */
	private int pressedColor;

	/** 列数 */
	private int columnCount;

	/** 菜单项描述对象 */
	private MenuItemInfo itemInfo;

	/** 容器视图。 */
	private LinearLayout container;

	/**
	 * 菜单Item的构造方法。只传入上下文信息。
	 * 
	 * @param context
	 *            上下文信息。
	 */
	public MenuItemView(Context context) {
		// Uses an empty MenuItemInfo and column count 0, so padding, text and icons come from that
		// object's defaults.
		this(context, new MenuItemInfo());
	}

	/**
	 * 菜单Item的构造方法。 传入上下文信息和一个{@link MenuItemInfo}。
	 * 
	 * @param context
	 *            上下文信息。
	 * @param itemInfo
	 */
	public MenuItemView(Context context, MenuItemInfo itemInfo) {
		this(context, itemInfo, 0);
	}

	/**
	 * 初始化构造函数
	 * @param context 上下文信息
	 * @param itemInfo 菜单项信息
	 * @param columnCount 列数
	 */
	public MenuItemView(Context context, MenuItemInfo itemInfo, int columnCount) {
		super(context);
		this.context = context;
		// columnCount must be assigned before initViews, because initViews reads it to choose the
		// container width.
		this.columnCount = columnCount;
		initViews(itemInfo);
	}

	/**
	 * 菜单Item的构造方法,传入上下文信息和一个{@link MenuItemInfo}，以及文字。
	 * @param context 上下文信息。
	 * @param itemInfo 菜单项描述对象。
	 * @param text 菜单项文字描述
	 */
	public MenuItemView(Context context, MenuItemInfo itemInfo, String text) {
		super(context);
		this.context = context;
		// Here initViews runs while columnCount is still 0, so the container never gets the fixed
		// 60dp width. The text argument then replaces the item's own text.
		initViews(itemInfo);
		this.columnCount = 0;
		textView.setText(text);
	}

	/**
	 * 初始化子视图信息
	 * @param info
	 */
	private void initViews(final MenuItemInfo info) {
		this.itemInfo = info;
		this.container = new LinearLayout(context);
		// FILL_PARENT width with weight 1 lets the items share a row evenly; a positive
		// columnCount replaces this with a fixed 60dp width.
		LayoutParams linearLayoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Side padding comes from the item in dp, with a fixed 5dp top and no bottom padding.
		container.setPadding(DimensionUtil.toPx(info
				.getPaddingLeft()), DimensionUtil.toPx(5), DimensionUtil
				.toPx(info.getPaddingRight()), DimensionUtil.toPx(0));
		linearLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		linearLayoutParams.weight = 1;
		if (columnCount > 0) {
			linearLayoutParams.width = DimensionUtil
					.toPx(60);
		}
		container.setLayoutParams(linearLayoutParams);
		container.setOrientation(LinearLayout.VERTICAL);
		iconView = new ImageView(context);
		LayoutParams imgLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imgLayoutParams.setMargins(0, 0, 0, 0);
		// The icon box is fixed at 27dp square whatever the drawable's own size.
		imgLayoutParams.width = DimensionUtil
				.toPx(27);
		imgLayoutParams.height = DimensionUtil
				.toPx(27);
		imgLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		iconView.setPadding(0, 0, 0, 0);
		iconView.setLayoutParams(imgLayoutParams);
		iconView.setId(ICON_VIEW_ID);
		normalIcon = ImageLoader.load(info.getNormalIconUrl());
		// Only one of selectedBackground and pressedIcon is loaded; the other stays null, so
		// pressing with a selected background keeps the normal icon.
		if (StringUtils.isNotEmpty(info.getSelectedBackgroundUrl())) {
			selectedBackground = ImageLoader.load(info
					.getSelectedBackgroundUrl());
		} else {
			pressedIcon = ImageLoader.load(info.getPressedIconUrl());
		}
		iconView.setImageDrawable(normalIcon);
		container.addView(iconView);
		textView = new TextView(context);
		LayoutParams txtLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtLayoutParams.gravity = Gravity.CENTER;
		imgLayoutParams.setMargins(0, 0, 0, 0);
		// Both colours use alpha 0x99. setPressedState uses these fixed colours, while
		// setSelectedState uses the item's own normal and selected colours.
		normalColor = ColorUtil.parseColor("#99ffffff");
		pressedColor = ColorUtil.parseColor("#99ff8800");
		textView.setTextColor(normalColor);
		textView.setSingleLine(true);
		textView.setPadding(0, 0, 0, 0);
		textView.setText(info.getText());
		textView.setLayoutParams(txtLayoutParams);
		// The item's text size is converted to px, then scaled by DimensionUtil.textSize against
		// the screen width.
		textView.setTextSize(DimensionUtil.textSize(
				DimensionUtil.toPx(info.getTextSize()), DimensionUtil.screenWidth()));
		textView.setId(TEXT_VIEW_ID);
		container.addView(textView);
		this.addView(container);
	}

	/**
	 * 获取屏幕短边长度
	 * @return 屏幕的短边长度
	 */
	private int getMinScreenSide() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// Using the shorter side gives the same result in portrait and landscape.
		return width < height ? width : height;
	}

	/**
	 * 获取视图的容器
	 * @return 围绕在视图外的容器 LinearLayout
	 */
	public LinearLayout getContainer(){
		return container;
	}

	/** 按列数设置视图宽度 **/
	public void setColumnCount(int columnCount) {
		// getLayoutParams is null until the view has been added to a parent or given params, so
		// call this only after that. For example, a 1080 px short side over 4 columns gives 270
		// px.
		if (columnCount > 0) {
			ViewGroup.LayoutParams vgp = this.getLayoutParams();
			vgp.width = getMinScreenSide() / columnCount;
		}
	}

	/**
	 * 设置选中状态。 <br>
	 * 显示选中状态时显示选中状态的背景图片，文字颜色为选中状态的文字颜色 <br>
	 * 显示未选中状态时，背景图片为空，文字颜色为正常的默认颜色。
	 * @param selected true 选中状态 false 未选中状态
	 */
	public void setSelectedState(boolean selected) {
		// A selected item gets the item's selected colour and selectedBackground. That background
		// is null when no selected background URL was given, so nothing is drawn then. Both
		// branches restore the normal icon.
		if (selected) {
			textView.setTextColor(itemInfo.getSelectedColor());
			iconView.setImageDrawable(normalIcon);
			setBackgroundDrawable(selectedBackground);
		} else {
			textView.setTextColor(itemInfo.getNormalColor());
			iconView.setImageDrawable(normalIcon);
			setBackgroundDrawable(null);
		}
	}

	public ImageView getIconView() {
		return iconView;
	}

	/**
	 * 设置按钮按下状态的相关信息 <br>
	 * 使用pressedIcon替换iconView的图片，使用pressedColor替换textView的字体颜色，
	 * 取消背景
	 * @param pressed 按下状态
	 */
	public void setPressedState(boolean pressed) {
		// Both branches clear the background, so a selected item loses its selected look after a
		// press until setSelectedState is called again.
		if (pressed) {
			textView.setTextColor(pressedColor);
			iconView.setImageDrawable(pressedIcon != null ? pressedIcon : normalIcon);
			setBackgroundDrawable(null);
		} else {
			textView.setTextColor(normalColor);
			iconView.setImageDrawable(normalIcon);
			setBackgroundDrawable(null);
		}
	}

	public TextView getTextView() {
		return textView;
	}

	public MenuItemInfo getItemInfo() {
		return itemInfo;
	}

	/**
	 * 绑定MenuItem的Touch监听器。 <br>
	 * 使得手指按下时更改字体颜色，手指拿开时恢复字体颜色。
	 */
	public void bindTouchListener() {
		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only down, up and cancel are handled; sliding the finger off the item keeps the
				// pressed look until up or cancel arrives.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: // 按下时修改文字颜色
					setPressedState(true);
					break;
				case MotionEvent.ACTION_UP: // 抬起时恢复文字颜色。
				case MotionEvent.ACTION_CANCEL: // 手势被取消时同样恢复
					setPressedState(false);
					break;
				}
				// Returning false lets onClick fire.
				return false;// 返回false，让事件继续传递，onClick才会执行
			}
		});
	}
}
