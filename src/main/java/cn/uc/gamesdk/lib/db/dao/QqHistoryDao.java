/*
 * Persists the QQ login of each game in qq_history, keyed by game_id, so each game keeps at most
 * one row and a new save replaces the old one. saveAccount writes the record's fields plus the
 * current time. findByGameId rebuilds a QqAccount from the row, or returns null.
 */
package cn.uc.gamesdk.lib.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import cn.uc.gamesdk.lib.data.model.QqAccount;
import cn.uc.gamesdk.lib.db.AccountDb;

/**
 * QQ登录历史 (表 qq_history), 每个游戏一条
 */
public class QqHistoryDao {

    private static final String TABLE = "qq_history";

    public boolean saveAccount(QqAccount account) {
        ContentValues values = new ContentValues();
        values.put("game_id", account.getGameId());
        values.put("ucid", account.getUcid());
        values.put("open_id", account.getOpenId());
        values.put("password", account.getPassword());
        values.put("access_token", account.getAccessToken());
        values.put("username", account.getUsername());
        values.put("mid", account.getMid());
        values.put("nickname", account.getNickname());
        values.put("bound_account", account.getBoundAccount());
        // Stamped from the device clock at save time; findByGameId does not read it back.
        values.put("login_time", System.currentTimeMillis());
        return AccountDb.replace(AccountDb.TARGET_DATA, TABLE, values);
    }

    public QqAccount findByGameId(int gameId) {
        // game_id is the primary key, so at most one row matches and no ordering is needed.
        Cursor c = AccountDb.query(TABLE, "game_id = ?", new String[]{String.valueOf(gameId)}, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            QqAccount a = new QqAccount();
            a.setGameId(AccountDb.integer(c, "game_id"));
            a.setUcid(AccountDb.integer(c, "ucid"));
            a.setOpenId(AccountDb.str(c, "open_id"));
            a.setPassword(AccountDb.str(c, "password"));
            // access_token comes back through setToken, the only setter for accessToken.
            a.setToken(AccountDb.str(c, "access_token"));
            a.setUsername(AccountDb.str(c, "username"));
            a.setMid(AccountDb.str(c, "mid"));
            a.setNickname(AccountDb.str(c, "nickname"));
            a.setBoundAccount(AccountDb.str(c, "bound_account"));
            return a;
        } finally {
            c.close();
        }
    }
}
