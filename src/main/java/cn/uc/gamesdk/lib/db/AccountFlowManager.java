/*
 * Acts as the single entry point to local account storage. It holds one shared instance of each
 * history DAO and hands them out through static getters. It also resolves the Context that
 * AccountDb opens with, and offers instance methods for third-party ticket accounts and for notice
 * messages. Ticket-account calls go to AliyunHistoryDao, which returns rows newest first, so any
 * lookup that takes the first element gets the most recent login. The notice methods write the
 * notice table directly through AccountDb.
 */
package cn.uc.gamesdk.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.Collections;
import java.util.List;

import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.config.LogConfig;
import cn.uc.gamesdk.lib.db.dao.AccountHistoryDao;
import cn.uc.gamesdk.lib.db.dao.AliyunHistoryDao;
import cn.uc.gamesdk.lib.db.dao.GameHistoryDao;
import cn.uc.gamesdk.lib.db.dao.QqHistoryDao;
import cn.uc.gamesdk.lib.db.dao.RecordHistory;
import cn.uc.gamesdk.lib.db.dao.ThirdPartyHistoryDao;
import cn.uc.gamesdk.lib.db.dao.UcidGameDao;
import cn.uc.gamesdk.lib.model.account.AccountInfo;
import cn.uc.gamesdk.lib.model.notice.NoticeRecord;

/**
 * 本地账号数据: 各登录历史表的DAO、第三方ticket账号与消息记录
 */
public class AccountFlowManager {

    /**
     * The DAOs shown hold no instance state beyond table constants, so a single static instance of
     * each is shared by all callers.
     */
    private static final AccountFlowManager instance = new AccountFlowManager();
    private static final RecordHistory ucidHistoryDao = new RecordHistory();
    private static final UcidGameDao ucidGameDao = new UcidGameDao();
    private static final GameHistoryDao gameHistoryDao = new GameHistoryDao();
    private static final ThirdPartyHistoryDao thirdPartyHistoryDao = new ThirdPartyHistoryDao();
    private static final AccountHistoryDao accountHistoryDao = new AccountHistoryDao();
    private static final QqHistoryDao qqHistoryDao = new QqHistoryDao();
    private static final AliyunHistoryDao aliyunHistoryDao = new AliyunHistoryDao();
    private static final Preferences preferences = new Preferences();

    /** 账号相关的本地设置 */
    public static class Preferences {
        public void setRememberedPassword(String password) {
            LogConfig.setRememberedPassword(password);
        }
    }

    /** 一种登录方式的展示信息 */
    public static class LoginMode {
        public String icon = "";
    }

    public static AccountFlowManager getInstance() {
        return instance;
    }

    /**
     * Prefers GameConfig.context and falls back to the application. AccountDb.get reopens its
     * helpers whenever this method returns a different object.
     */
    static Context getContext() {
        return GameConfig.context != null ? GameConfig.context : GameConfig.application;
    }

    public static RecordHistory getUcidHistoryDao() {
        return ucidHistoryDao;
    }

    public static UcidGameDao getUcidGameDao() {
        return ucidGameDao;
    }

    public static GameHistoryDao getGameHistoryDao() {
        return gameHistoryDao;
    }

    public static ThirdPartyHistoryDao getThirdPartyHistoryDao() {
        return thirdPartyHistoryDao;
    }

    public static AccountHistoryDao getAccountHistoryDao() {
        return accountHistoryDao;
    }

    public static QqHistoryDao getQqHistoryDao() {
        return qqHistoryDao;
    }

    public static AliyunHistoryDao getAliyunHistoryDao() {
        return aliyunHistoryDao;
    }

    public static Preferences getPreferences() {
        return preferences;
    }

    /** 本地保存的ucid账号数 */
    public int getAccountCount() {
        // Counts rows of ucid_history, not of the ticket_account table that the other account
        // methods here use.
        return ucidHistoryDao.getAdvDataCount();
    }

    public List<AccountInfo> getAccounts() {
        // A null filter means no WHERE clause, so every ticket account comes back, newest login
        // first.
        return aliyunHistoryDao.query(null);
    }

    public List<AccountInfo> queryAccounts(ContentValues where) {
        return aliyunHistoryDao.query(where);
    }

    /** 按某一列的值查找第三方账号 */
    public AccountInfo findAccount(String column, String value) {
        // column must be one of AliyunHistoryDao's whitelisted columns, or query throws
        // IllegalArgumentException. With several matches the newest login wins; with none the
        // result is null.
        ContentValues where = new ContentValues();
        where.put(column, value);
        List<AccountInfo> list = aliyunHistoryDao.query(where);
        return list.isEmpty() ? null : list.get(0);
    }

    public void removeAccount(AccountInfo account) {
        // Deletes by account_type and uid, the table's primary key, so only those two fields of
        // account matter.
        aliyunHistoryDao.delete(Collections.singletonList(account));
    }

    /** 登录方式的信息, 图标取该类型最近登录账号的图标 */
    public LoginMode findLoginMode(int type) {
        LoginMode mode = new LoginMode();
        // findByType returns the newest account of that type. If there is none, or its icon is
        // null, the icon stays the empty string.
        AccountInfo latest = aliyunHistoryDao.findByType(type);
        if (latest != null && latest.icon != null) {
            mode.icon = latest.icon;
        }
        return mode;
    }

    public void saveNotices(List<NoticeRecord> records) {
        // A null list is a no-op, and an empty list writes nothing either.
        if (records == null) {
            return;
        }
        for (NoticeRecord r : records) {
            ContentValues values = new ContentValues();
            values.put("msg_id", r.getMsgId());
            values.put("display_scene", r.getDisplayScene());
            values.put("source", r.getSource());
            values.put("content", r.getContent());
            values.put("start_time", r.getStartTime());
            values.put("end_time", r.getEndTime());
            values.put("display_time", r.getDisplayTime());
            values.put("display_delay_time", r.getDisplayDelayTime());
            // 已保存的消息再次收到时保留已读状态
            Cursor c = AccountDb.query("notice", "msg_id = ? AND display_scene = ? AND has_read = 1",
                    new String[]{r.getMsgId(), String.valueOf(r.getDisplayScene())}, null);
            try {
                // If a stored row with the same msg_id and display_scene already has has_read = 1,
                // that 1 is kept; otherwise the incoming value is used. For example, stored 1 and
                // incoming 0 gives 1. The lookup must run before replace, because replace
                // overwrites the whole row.
                values.put("has_read", c.moveToFirst() ? 1 : r.getHasRead());
            } finally {
                c.close();
            }
            // has_show and the fields after it come from the incoming record unchanged, so replace
            // can reset them.
            values.put("has_show", r.getHasShow());
            values.put("template", r.getTemplate());
            values.put("business", r.getBusiness());
            values.put("receive_time", r.getReceiveTime());
            values.put("status", r.getStatus());
            values.put("msg_type", r.getMsgType());
            values.put("game_id", r.getGameId());
            // Swaps in the row keyed by msg_id and display_scene. A false result is ignored, and
            // the loop moves on to the next record.
            AccountDb.replace(AccountDb.TARGET_DATA, "notice", values);
        }
    }

    /** 标记某场景下展示的消息为已读 */
    public void markRead(String msgId, int displayScene) {
        ContentValues values = new ContentValues();
        values.put("has_read", 1);
        // Only has_read changes. If no row matches, nothing is updated and no row is created.
        AccountDb.get(AccountDb.TARGET_DATA).getWritableDatabase().update("notice", values,
                "msg_id = ? AND display_scene = ?", new String[]{msgId, String.valueOf(displayScene)});
    }
}
