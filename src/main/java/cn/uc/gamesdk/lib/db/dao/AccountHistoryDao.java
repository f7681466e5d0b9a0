/*
 * Stores and reads phone-number login history in account_history, one row per account. saveHistory
 * replaces the row keyed by account. Every read goes through read, which maps cursor rows to
 * AccountHistory objects ordered by login_time descending. Lookups by account return the single
 * matching row, or null.
 */
package cn.uc.gamesdk.lib.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import cn.uc.gamesdk.lib.data.model.AccountHistory;
import cn.uc.gamesdk.lib.db.AccountDb;

/**
 * 手机号登录历史 (表 account_history), 保存每个手机号的ticket
 */
public class AccountHistoryDao {

    private static final String TABLE = "account_history";

    public boolean saveHistory(AccountHistory history) {
        ContentValues values = new ContentValues();
        values.put("account", history.getAccount());
        values.put("ticket", history.getTicket());
        values.put("status", history.getStatus());
        values.put("login_time", history.getLoginTime());
        // Returns false if the write failed; an existing row with the same account is replaced as
        // a whole.
        return AccountDb.replace(AccountDb.TARGET_DATA, TABLE, values);
    }

    public AccountHistory findHistory(String account) {
        ArrayList<AccountHistory> list = read("account = ?", new String[]{account});
        return list.isEmpty() ? null : list.get(0);
    }

    public String getTicket(String account) {
        AccountHistory history = findHistory(account);
        // Returns null both when no row exists and when the stored ticket is null.
        return history == null ? null : history.getTicket();
    }

    public ArrayList<AccountHistory> getAll() {
        return read(null, null);
    }

    /** 有记录的手机账号数 */
    public int getUcidCount() {
        return (int) AccountDb.count(TABLE);
    }

    public long getLatestLoginTime() {
        // Returns 0 when the table is empty.
        return AccountDb.maxLoginTime(TABLE);
    }

    private ArrayList<AccountHistory> read(String where, String[] args) {
        ArrayList<AccountHistory> list = new ArrayList<AccountHistory>();
        // Rows come newest login first, and the cursor is closed in finally even if a column
        // lookup throws.
        Cursor c = AccountDb.query(TABLE, where, args, "login_time DESC");
        try {
            while (c.moveToNext()) {
                AccountHistory h = new AccountHistory();
                h.setAccount(AccountDb.str(c, "account"));
                h.setTicket(AccountDb.str(c, "ticket"));
                h.setStatus(AccountDb.integer(c, "status"));
                h.setLoginTime(AccountDb.number(c, "login_time"));
                list.add(h);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
