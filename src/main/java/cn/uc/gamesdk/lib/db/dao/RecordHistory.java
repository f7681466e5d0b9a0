/*
 * Reads and writes the ucid login history in ucid_history, keyed by uid. addRecord, updateRecord
 * and saveRecord all delegate to saveRecordTo with the app-data target, replacing any row with the
 * same uid. Reads go through read and return records newest login first. The count and
 * latest-login helpers call AccountDb directly on the same table.
 */
package cn.uc.gamesdk.lib.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import cn.uc.gamesdk.lib.data.model.AccountRecord;
import cn.uc.gamesdk.lib.db.AccountDb;

/**
 * ucid登录历史 (表 ucid_history), 最近登录的在前
 */
public class RecordHistory {

    private static final String TABLE = "ucid_history";

    public ArrayList<AccountRecord> getRecords() {
        return read(null, null);
    }

    public AccountRecord findRecord(String uid) {
        ArrayList<AccountRecord> list = read("uid = ?", new String[]{uid});
        return list.isEmpty() ? null : list.get(0);
    }

    public void addRecord(AccountRecord record) {
        saveRecordTo(record, AccountDb.TARGET_DATA);
    }

    public void updateRecord(AccountRecord record) {
        saveRecordTo(record, AccountDb.TARGET_DATA);
    }

    public void saveRecord(AccountRecord record) {
        saveRecordTo(record, AccountDb.TARGET_DATA);
    }

    /** 保存到指定位置的库: 0 应用数据, 1 SD卡 */
    public boolean saveRecordTo(AccountRecord record, int target) {
        // Returns false when the write fails or AccountDb throws a RuntimeException; target
        // selects the cached helper slot in AccountDb.get.
        ContentValues values = new ContentValues();
        values.put("uid", record.getUid());
        values.put("password", record.getPassword());
        // The boolean is stored as 1 or 0, and read treats only 1 as true.
        values.put("remember", record.isRemember() ? 1 : 0);
        values.put("login_time", record.getLoginTime());
        values.put("game_id", record.getGameId());
        values.put("game_name", record.getGameName());
        return AccountDb.replace(target, TABLE, values);
    }

    /** 本地已有的ucid账号数 */
    public int getAdvDataCount() {
        return (int) AccountDb.count(TABLE);
    }

    public long getLatestLoginTime() {
        // Returns 0 when the table is empty.
        return AccountDb.maxLoginTime(TABLE);
    }

    private ArrayList<AccountRecord> read(String where, String[] args) {
        ArrayList<AccountRecord> list = new ArrayList<AccountRecord>();
        // Newest first, so the head of getRecords is the latest login.
        Cursor c = AccountDb.query(TABLE, where, args, "login_time DESC");
        try {
            while (c.moveToNext()) {
                AccountRecord r = new AccountRecord();
                r.setUid(AccountDb.str(c, "uid"));
                r.setPassword(AccountDb.str(c, "password"));
                r.setRemember(AccountDb.integer(c, "remember") == 1);
                r.setLoginTime(AccountDb.number(c, "login_time"));
                r.setGameId(AccountDb.integer(c, "game_id"));
                r.setGameName(AccountDb.str(c, "game_name"));
                list.add(r);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
