/*
 * Stores old game-account logins in game_history, keyed by account. addAccount and updateAccount
 * both go through save, which replaces the whole row, so adding an existing account overwrites it.
 * Reads go through read and come back newest login first.
 */
package cn.uc.gamesdk.lib.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import cn.uc.gamesdk.lib.data.model.GameAccount;
import cn.uc.gamesdk.lib.db.AccountDb;

/**
 * 游戏老账号登录历史 (表 game_history)
 */
public class GameHistoryDao {

    private static final String TABLE = "game_history";

    public ArrayList<GameAccount> getAccounts() {
        return read(null, null);
    }

    public GameAccount findAccount(String account) {
        ArrayList<GameAccount> list = read("account = ?", new String[]{account});
        // The primary key allows at most one match; the result is null when there is none.
        return list.isEmpty() ? null : list.get(0);
    }

    public void addAccount(GameAccount account) {
        save(account);
    }

    public void updateAccount(GameAccount account) {
        save(account);
    }

    private void save(GameAccount account) {
        ContentValues values = new ContentValues();
        values.put("account", account.getAccount());
        values.put("password", account.getPassword());
        // ucid is stored as text here, unlike the integer ucid column in qq_history.
        values.put("ucid", account.getUcid());
        values.put("login_time", account.getLoginTime());
        AccountDb.replace(AccountDb.TARGET_DATA, TABLE, values);
    }

    private ArrayList<GameAccount> read(String where, String[] args) {
        ArrayList<GameAccount> list = new ArrayList<GameAccount>();
        // Rows are sorted by login_time descending, and the cursor is closed in finally.
        Cursor c = AccountDb.query(TABLE, where, args, "login_time DESC");
        try {
            while (c.moveToNext()) {
                GameAccount a = new GameAccount();
                a.setAccount(AccountDb.str(c, "account"));
                a.setPassword(AccountDb.str(c, "password"));
                a.setUcid(AccountDb.str(c, "ucid"));
                a.setLoginTime(AccountDb.number(c, "login_time"));
                list.add(a);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
