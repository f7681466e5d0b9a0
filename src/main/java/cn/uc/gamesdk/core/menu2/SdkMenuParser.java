package cn.uc.gamesdk.core.menu2;

import org.json.JSONObject;

/**
 * SDK悬浮球菜单的配置: 本地 conf/menu.json, 或 assets 的 ucgamesdk/config/menu.json
 */
public class SdkMenuParser extends MenuParser {

    @Override
    protected String getDirectory() {
        return "conf";
    }

    @Override
    protected String getFileName() {
        return "menu.json";
    }

    /** 每行列数 */
    @Override
    protected void parseExtra(JSONObject json) {
        menuData.setColumnCount(json.optInt("columnCount", 0));
    }
}
