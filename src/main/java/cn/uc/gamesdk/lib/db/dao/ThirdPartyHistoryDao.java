/*
 * Stores third-party account logins in third_party_history, where the pair of login_type and
 * account is the primary key. saveRecord replaces any row with the same pair. findRecord fetches
 * that one row or null, and getAll returns every record; both go through read, which orders by
 * login_time descending.
 */
package cn.uc.gamesdk.lib.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import cn.uc.gamesdk.lib.data.model.UcidRecord;
import cn.uc.gamesdk.lib.db.AccountDb;

/**
 * 第三方账号登录历史 (表 third_party_history), 按登录类型和账号区分
 */
public class ThirdPartyHistoryDao {

    private static final String TABLE = "third_party_history";

    public void saveRecord(UcidRecord record) {
        ContentValues values = new ContentValues();
        values.put("login_type", record.getLoginType());
        values.put("account", record.getAccount());
        values.put("password", record.getPassword());
        values.put("app_key", record.getAppKey());
        values.put("external_id", record.getExternalId());
        values.put("game_id", record.getGameId());
        values.put("game_name", record.getGameName());
        // Taken from the record rather than the clock, so the caller decides where the row sorts.
        values.put("login_time", record.getLoginTime());
        AccountDb.replace(AccountDb.TARGET_DATA, TABLE, values);
    }

    public UcidRecord findRecord(int loginType, String account) {
        // loginType is bound as text; under SQLite's affinity rules, the INTEGER column still
        // matches it numerically, so 3 finds a stored 3.
        ArrayList<UcidRecord> list = read("login_type = ? AND account = ?",
                new String[]{String.valueOf(loginType), account});
        return list.isEmpty() ? null : list.get(0);
    }

    public ArrayList<UcidRecord> getAll() {
        return read(null, null);
    }

    private ArrayList<UcidRecord> read(String where, String[] args) {
        ArrayList<UcidRecord> list = new ArrayList<UcidRecord>();
        // The cursor is closed in finally even if a column lookup throws.
        Cursor c = AccountDb.query(TABLE, where, args, "login_time DESC");
        try {
            while (c.moveToNext()) {
                UcidRecord r = new UcidRecord();
                r.setLoginType(AccountDb.integer(c, "login_type"));
                r.setAccount(AccountDb.str(c, "account"));
                r.setPassword(AccountDb.str(c, "password"));
                r.setAppKey(AccountDb.str(c, "app_key"));
                r.setExternalId(AccountDb.str(c, "external_id"));
                r.setGameId(AccountDb.integer(c, "game_id"));
                r.setGameName(AccountDb.str(c, "game_name"));
                r.setLoginTime(AccountDb.number(c, "login_time"));
                list.add(r);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
