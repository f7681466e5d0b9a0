/*
 * Opens the SQLite file holding the SDK's local account data and gives the DAOs static helpers for
 * replace, query, delete, count and max login time. get caches helpers by target index. When
 * AccountFlowManager.getContext returns a different Context from the last one used, get first
 * closes every cached helper, so the database reopens against the new Context. onCreate runs the
 * full SCHEMA once, when the file is first created. str, integer and number read a cursor column
 * by name and throw if the column is absent.
 */
package cn.uc.gamesdk.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.uc.gamesdk.lib.common.GameConfig;

/**
 * 本地账号数据库(应用数据目录): 登录历史、第三方账号与消息。
 */
public class AccountDb extends SQLiteOpenHelper {

    /**
     * Index of the app-data helper in instances; query, delete, count and maxLoginTime always use
     * it.
     */
    public static final int TARGET_DATA = 0;

    private static final String DB_NAME = "ucgamesdk_account.db";
    private static final int DB_VERSION = 1;

    /**
     * Run in order by onCreate. The composite primary keys (login_type plus account, account_type
     * plus uid, msg_id plus display_scene) decide which existing rows SQLiteDatabase.replace
     * overwrites.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE ucid_history (uid TEXT PRIMARY KEY, password TEXT, remember INTEGER DEFAULT 0,"
                    + " login_time INTEGER DEFAULT 0, game_id INTEGER DEFAULT 0, game_name TEXT)",
            "CREATE TABLE ucid_game (game_id INTEGER PRIMARY KEY, ucid TEXT)",
            "CREATE TABLE game_history (account TEXT PRIMARY KEY, password TEXT, ucid TEXT, login_time INTEGER DEFAULT 0)",
            "CREATE TABLE third_party_history (login_type INTEGER, account TEXT, password TEXT, app_key TEXT,"
                    + " external_id TEXT, game_id INTEGER DEFAULT 0, game_name TEXT, login_time INTEGER DEFAULT 0,"
                    + " PRIMARY KEY (login_type, account))",
            "CREATE TABLE account_history (account TEXT PRIMARY KEY, ticket TEXT, status INTEGER DEFAULT 0,"
                    + " login_time INTEGER DEFAULT 0)",
            "CREATE TABLE qq_history (game_id INTEGER PRIMARY KEY, ucid INTEGER DEFAULT 0, open_id TEXT, password TEXT,"
                    + " access_token TEXT, username TEXT, mid TEXT, nickname TEXT, bound_account TEXT, login_time INTEGER DEFAULT 0)",
            "CREATE TABLE ticket_account (account_type TEXT, account TEXT, name TEXT, nickname TEXT, uid TEXT,"
                    + " session_id TEXT, token TEXT, ticket TEXT, icon TEXT, login_time INTEGER DEFAULT 0,"
                    + " PRIMARY KEY (account_type, uid))",
            "CREATE TABLE notice (msg_id TEXT, display_scene INTEGER DEFAULT 0, source INTEGER DEFAULT 0, content TEXT,"
                    + " start_time INTEGER DEFAULT 0, end_time INTEGER DEFAULT 0, display_time INTEGER DEFAULT 0,"
                    + " display_delay_time INTEGER DEFAULT 0, has_read INTEGER DEFAULT 0, has_show INTEGER DEFAULT 0,"
                    + " template TEXT, business TEXT, receive_time INTEGER DEFAULT 0, status INTEGER DEFAULT 0,"
                    + " msg_type INTEGER DEFAULT 0, game_id INTEGER DEFAULT 0, PRIMARY KEY (msg_id, display_scene))"
    };

    /**
     * Cache of open helpers indexed by target, guarded by the class lock that get and closeAll
     * hold.
     */
    private static final AccountDb[] instances = new AccountDb[1];
    private static Context openedWith;

    private AccountDb(Context context, String name) {
        super(context, name, null, DB_VERSION);
    }

    /** 目标位置的数据库 */
    public static synchronized AccountDb get(int target) {
        Context context = AccountFlowManager.getContext();
        // This is a reference comparison: any new Context object drops all cached helpers, so none
        // keeps using the old Context.
        if (context != openedWith) {
            closeAll();
            openedWith = context;
        }
        if (instances[target] == null) {
            instances[target] = new AccountDb(context, DB_NAME);
        }
        return instances[target];
    }

    /** 关闭已打开的库, 下次使用时重新打开 */
    public static synchronized void closeAll() {
        for (int i = 0; i < instances.length; i++) {
            if (instances[i] != null) {
                instances[i].close();
                instances[i] = null;
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** 按主键插入或替换一行 */
    public static boolean replace(int target, String table, ContentValues values) {
        try {
            // SQLiteDatabase.replace returns -1 on failure. That result and any RuntimeException,
            // such as a failed open, both map to false, so callers get a boolean and never an
            // exception.
            return get(target).getWritableDatabase().replace(table, null, values) != -1;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Selects all columns. The caller owns the returned cursor and must close it, as the DAOs do
     * in finally blocks. Exceptions are not caught here.
     */
    public static Cursor query(String table, String where, String[] args, String orderBy) {
        return get(TARGET_DATA).getReadableDatabase().query(table, null, where, args, null, null, orderBy);
    }

    public static int delete(String table, String where, String[] args) {
        return get(TARGET_DATA).getWritableDatabase().delete(table, where, args);
    }

    public static long count(String table) {
        // The table name goes straight into the SQL text, so callers pass their own fixed table
        // constant. The method returns 0 if no row comes back.
        Cursor c = get(TARGET_DATA).getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null);
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    public static long maxLoginTime(String table) {
        Cursor c = get(TARGET_DATA).getReadableDatabase().rawQuery("SELECT MAX(login_time) FROM " + table, null);
        try {
            // On an empty table, MAX returns one row holding NULL; the isNull check maps that case
            // to 0.
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    /** 当前游戏的id */
    public static int gameId() {
        // This value becomes the key of qq_history rows built by QqAccount.fromResult and of
        // ucid_game rows written by UcidGameDao.
        return GameConfig.gameParams != null ? GameConfig.gameParams.getGameId() : GameConfig.gameId;
    }

    public static String str(Cursor c, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException for an unknown column, so a
        // misspelled column name fails at once rather than reading a wrong index.
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    public static int integer(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }

    public static long number(Cursor c, String column) {
        return c.getLong(c.getColumnIndexOrThrow(column));
    }
}
