/*
 * Keeps third-party ticket accounts in ticket_account, keyed by account_type and uid. saveAccount
 * stamps the current time as login_time and replaces any row with the same key, so a repeat login
 * moves that account to the front of reads, which all sort by login_time descending. query builds
 * an AND-joined WHERE clause from a ContentValues map and accepts only whitelisted column names.
 * The find methods return the first, newest match.
 */
package cn.uc.gamesdk.lib.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.uc.gamesdk.lib.db.AccountDb;
import cn.uc.gamesdk.lib.model.account.AccountInfo;

/**
 * 第三方ticket账号 (表 ticket_account): 4399 (701)、YunOS (702) 等, 最近登录的在前
 */
public class AliyunHistoryDao {

    private static final String TABLE = "ticket_account";
    /**
     * Whitelist for query's column names. login_time is not in it, so query cannot filter on
     * login_time.
     */
    private static final String[] COLUMNS = {"account_type", "account", "name", "nickname", "uid",
            "session_id", "token", "ticket", "icon"};

    public void saveAccount(AccountInfo info) {
        ContentValues values = new ContentValues();
        values.put("account_type", info.accountType);
        values.put("account", info.account);
        values.put("name", info.name);
        values.put("nickname", info.nickname);
        values.put("uid", info.uid);
        values.put("session_id", info.sessionId);
        values.put("token", info.token);
        values.put("ticket", info.ticket);
        values.put("icon", info.icon);
        // Uses the device clock rather than info's own loginTime, so the order of reads reflects
        // when this save ran.
        values.put("login_time", System.currentTimeMillis());
        AccountDb.replace(AccountDb.TARGET_DATA, TABLE, values);
    }

    /** 按列值查询, 条件之间为 AND; 没有条件时返回全部 */
    public List<AccountInfo> query(ContentValues where) {
        StringBuilder sql = new StringBuilder();
        List<String> args = new ArrayList<String>();
        if (where != null) {
            for (Map.Entry<String, Object> e : where.valueSet()) {
                // Keys are spliced into the SQL text, so each one is checked against COLUMNS
                // first; values are passed only as bound arguments.
                if (!isColumn(e.getKey())) {
                    throw new IllegalArgumentException("no column " + e.getKey());
                }
                // The first clause gets no prefix and later ones get AND. For example,
                // {account_type=701, account=x} gives "account_type = ? AND account = ?" with args
                // ["701", "x"], in the map's iteration order.
                sql.append(sql.length() == 0 ? "" : " AND ").append(e.getKey()).append(" = ?");
                // Every value is bound as text via String.valueOf, so a null value becomes the
                // string "null".
                args.add(String.valueOf(e.getValue()));
            }
        }
        // An empty map, like null, produces no WHERE clause and an empty args array, so every row
        // is returned.
        return read(sql.length() == 0 ? null : sql.toString(), args.toArray(new String[0]));
    }

    public void delete(List<AccountInfo> rows) {
        for (AccountInfo info : rows) {
            // Runs one DELETE per account, each matching the primary key; an empty list deletes
            // nothing.
            AccountDb.delete(TABLE, "account_type = ? AND uid = ?", new String[]{info.accountType, info.uid});
        }
    }

    public AccountInfo findByType(int type) {
        // type is bound as text to match the TEXT column account_type.
        List<AccountInfo> list = read("account_type = ?", new String[]{String.valueOf(type)});
        return list.isEmpty() ? null : list.get(0);
    }

    public AccountInfo find(int type, String account) {
        List<AccountInfo> list = read("account_type = ? AND account = ?", new String[]{String.valueOf(type), account});
        return list.isEmpty() ? null : list.get(0);
    }

    private static boolean isColumn(String name) {
        for (String column : COLUMNS) {
            if (column.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private List<AccountInfo> read(String where, String[] args) {
        List<AccountInfo> list = new ArrayList<AccountInfo>();
        Cursor c = AccountDb.query(TABLE, where, args, "login_time DESC");
        try {
            while (c.moveToNext()) {
                AccountInfo a = new AccountInfo();
                a.accountType = AccountDb.str(c, "account_type");
                a.account = AccountDb.str(c, "account");
                a.name = AccountDb.str(c, "name");
                a.nickname = AccountDb.str(c, "nickname");
                a.uid = AccountDb.str(c, "uid");
                a.sessionId = AccountDb.str(c, "session_id");
                a.token = AccountDb.str(c, "token");
                a.ticket = AccountDb.str(c, "ticket");
                a.icon = AccountDb.str(c, "icon");
                a.loginTime = AccountDb.number(c, "login_time");
                list.add(a);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
