/*
 * Lazily builds a MenuItems model from a JSON menu config that subclasses locate and extend.
 * getMenu calls loadMenu while menuData is null. loadMenu reads the stream from openConfigStream,
 * hands the parsed root to the subclass hook parseExtra, then parseMenuItems turns the menuItems
 * array into MenuItemInfo entries, each carrying an action and a bubble. Read and JSON errors are
 * logged or printed rather than thrown, so callers get a MenuItems, possibly with no items set, or
 * null.
 */
package cn.uc.gamesdk.core.menu2;

import android.content.Context;
import android.graphics.Color;

import cn.uc.gamesdk.lib.collection.FeatureSwitches;
import cn.uc.gamesdk.lib.menu.MenuAction;
import cn.uc.gamesdk.lib.menu.MenuBubble;
import cn.uc.gamesdk.lib.menu.MenuItemInfo;
import cn.uc.gamesdk.lib.menu.MenuItems;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract public class MenuParser extends BaseParser {
    private static final String TAG = "BasicMenuParser";
    /**
     * Stays null until the root JSON parses; once set, getMenu never reloads it, even if item
     * parsing failed afterwards.
     */
    protected MenuItems menuData = null;

    /**
     * Every action field is optional and defaults to an empty string, so an empty action object
     * still yields a MenuAction.
     */
    private void parseAction(MenuItemInfo menuItemInfo, JSONObject json) throws JSONException {
        String business = json.optString("business", "");
        String hash = json.optString("hash", "");
        String params = json.optString("params", "");
        String menuStat = json.optString("menuStat", "");
        String url = json.optString("url", "");
        MenuAction menuAction = new MenuAction(business, hash, params, menuStat, url);
        menuItemInfo.setAction(menuAction);
    }

    /**
     * A null stream becomes an empty string, which JSONObject rejects, so a missing config ends in
     * the JSON branch with menuData left null. menuData already exists when parseExtra runs, so
     * the hook may use it.
     */
    private void loadMenu(Context context) {
        InputStream in = null;
        try {
            in = openConfigStream();
            String menuParamsJson = null;
            if (in != null) {
                menuParamsJson = StreamUtils.readToString(in);
            } else {
                menuParamsJson = "";
            }
            JSONObject json = new JSONObject(menuParamsJson);
            this.menuData = new MenuItems();
            parseExtra(json); // parse子类需要使用的额外信息
            parseMenuItems(json);
        } catch (IOException e) {
            Logger.report(TAG, "parseMenuParamsJson", "io", "menu config file not found!", e, 3, "core_4.3.4");
        } catch (JSONException e) {
            Logger.report(TAG, "parseMenuParamsJson", "json", "menu config file JSON parse error!", e, 3, "core_4.3.4");
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.report(TAG, "parseMenuParamsJson", "io", "close stream error!", e, 3, "core_4.3.4");
                }
            }
        }
	}

	/**
	 * Colors and font size fall back to defaults, but service is required: getString throws
	 * JSONException, which parseMenuItems catches, dropping the whole list.
	 */
	private void parseBubble(MenuItemInfo menuItemInfo, JSONObject json)
			throws JSONException {
		MenuBubble bubble = new MenuBubble();
		bubble.setBackgroundColor(json.optInt("backgroundColor", MenuBubble.DEFAULT_BACKGROUND_COLOR));
		bubble.setBorderColor(json.optInt("borderColor", MenuBubble.DEFAULT_BORDER_COLOR));
		bubble.setFontColor(json.optInt("fontColor", Color.WHITE));
		bubble.setFontSize(json.optInt("fontSize", 10));
		bubble.setService(json.getString("service"));
		menuItemInfo.setBubble(bubble);
	}

	private void parseMenuItems(JSONObject menuParamsJson) {

		try {
			JSONArray menuItemsJson = menuParamsJson.getJSONArray("menuItems");
			MenuItemInfo menuItemInfo;
			JSONObject menuItemJson;
			List<MenuItemInfo> menuItemsList = new ArrayList<MenuItemInfo>();
			for (int i = 0; i < menuItemsJson.length(); ++i) {
				menuItemJson = menuItemsJson.getJSONObject(i);
				menuItemInfo = new MenuItemInfo();
				menuItemInfo.setNormalIconUrl(menuItemJson.optString("defaultIcon", ""));
				menuItemInfo.setPaddingLeft(menuItemJson.optInt("marginLeft",
						1));
				menuItemInfo.setPaddingRight(menuItemJson.optInt("marginRight",
						1));
				menuItemInfo.setText(menuItemJson.optString("title", ""));
				menuItemInfo.setTextSize(menuItemJson.optInt("titleFontSize",
                    5));
				menuItemInfo.setNormalColor(menuItemJson.optInt("defaultFontColor",
						0xff2d2d2d));// 默认颜色, 后台没有的情况, 默认填充

				menuItemInfo.setSelectedColor(menuItemJson.optInt("selectedFontColor",
						0xff2d2d2d));// 默认颜色, 后台没有的情况, 默认填充

				menuItemInfo.setSelectedBackgroundUrl(menuItemJson.optString("selectedBackgroundIcon",
						""));
				menuItemInfo.setPressedIconUrl(menuItemJson.optString("selectedIcon", ""));

				// action and bubble are mandatory objects; if either is missing on any item, the
				// catch below skips setItems and no item from this config is kept.
				parseAction(menuItemInfo, menuItemJson.getJSONObject("action"));

				parseBubble(menuItemInfo, menuItemJson.getJSONObject("bubble"));

				String buttonSwitch = menuItemInfo.getButtonConfig().getSwitchValue();
				// A null switch value counts as visible, because "hidden".equals(null) is false.
				if (FeatureSwitches.isEnabled("hiddenButtonSwitch")) { // 开关打开，显示全部按钮
					menuItemsList.add(menuItemInfo);
				} else {// 开关关闭，按照本身设置来显示隐藏
					if (!"hidden".equals(buttonSwitch)) {
						menuItemsList.add(menuItemInfo);
					}
				}
			}
			this.menuData.setItems(menuItemsList);
		} catch (JSONException e) {
			e.printStackTrace();
		}

    }

    public MenuItems getMenu(Context context) {
        if (this.menuData == null) {
            loadMenu(context);
        }
        return this.menuData;
    }

    abstract protected String getFileName();

    abstract protected void parseExtra(JSONObject json);

    abstract protected String getDirectory();

    /**
     * With a file name menu.json, the downloaded path is getDirectory() + "/menu.json" and the
     * fallback asset path is ucgamesdk/config/menu.json.
     */
    public InputStream openConfigStream() {
        // 先读下载到本地的配置, 没有时读assets里的
        return getInputStream(getDirectory() + "/" + getFileName(), "ucgamesdk/config/" + getFileName());
    }
}
