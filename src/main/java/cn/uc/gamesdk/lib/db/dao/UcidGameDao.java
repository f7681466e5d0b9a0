/*
 * Records the last ucid of each game in ucid_game. The row key is the current game id from
 * AccountDb.gameId, so each save for a game replaces its previous ucid. The boolean result reports
 * whether the write succeeded.
 */
package cn.uc.gamesdk.lib.db.dao;

import android.content.ContentValues;

import cn.uc.gamesdk.lib.db.AccountDb;

/**
 * 每个游戏最后登录的账号 (表 ucid_game)
 */
public class UcidGameDao {

    public boolean saveUcid(String ucid) {
        return saveUcidTo(ucid, AccountDb.TARGET_DATA);
    }

    /** 保存到指定位置的库: 0 应用数据, 1 SD卡 */
    public boolean saveUcidTo(String ucid, int target) {
        ContentValues values = new ContentValues();
        values.put("game_id", AccountDb.gameId());
        values.put("ucid", ucid);
        return AccountDb.replace(target, "ucid_game", values);
    }
}
