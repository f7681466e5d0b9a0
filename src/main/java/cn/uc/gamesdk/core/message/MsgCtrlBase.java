package cn.uc.gamesdk.core.message;

import android.content.ContentValues;
import android.database.Cursor;

import cn.uc.gamesdk.lib.db.AccountDb;
import cn.uc.gamesdk.lib.log.Logger;

/**
 * 消息中心: 登录后拉取消息; 各业务消息(本地notice表)的已读状态与未读条数
 */
public class MsgCtrlBase {

    private static final String TAG = "MsgCtrlBase";
    /** 登录后拉取消息的服务 */
    public static final String POLL_SERVICE = "msg.user.poll";

    /**
     * 登录后拉取一次消息(后台线程)
     */
    public static void start() {
        Logger.debug(TAG, "start", "登录后拉取消息");
        new Thread(new Runnable() {
            @Override
            public void run() {
                MessageCtrl.fetchMessages(POLL_SERVICE, "core_4.3.4");
            }
        }).start();
    }

    /**
     * 设置业务消息的状态: "has_read" 已读, 其它为未读
     */
    public static void setMessageState(String state, String business) {
        ContentValues values = new ContentValues();
        values.put("has_read", "has_read".equals(state) ? 1 : 0);
        AccountDb.get(AccountDb.TARGET_DATA).getWritableDatabase()
                .update("notice", values, "business = ?", new String[] { business });
    }

    /**
     * 业务的未读消息条数
     */
    protected static int getMessageCount(String business, int type) {
        Cursor c = AccountDb.get(AccountDb.TARGET_DATA).getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM notice WHERE business = ? AND has_read = 0", new String[] { business });
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }
}
