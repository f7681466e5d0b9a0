/*
 * Process-wide singleton that holds the notice records waiting to be shown, plus a login-flow
 * state value. Every method is synchronized on the instance.
 */
package cn.uc.gamesdk.core.q.display;

import cn.uc.gamesdk.lib.model.notice.NoticeRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 等待显示的消息
 */
public class MessageStore {

    private static final MessageStore instance = new MessageStore();

    private final List<NoticeRecord> records = new ArrayList<NoticeRecord>();
    private int state;

    public static MessageStore getInstance() {
        return instance;
    }

    public synchronized void addRecord(NoticeRecord record) {
        records.add(record);
    }

    /**
     * 登录流程的状态(1: 开始登录)
     */
    public synchronized void setState(int state) {
        this.state = state;
    }

    /**
     * 等待显示的消息(副本)
     */
    public synchronized List<NoticeRecord> getRecords() {
        // Returns a new list, so callers can iterate it while addRecord runs on another thread.
        // The record objects themselves are shared, not copied.
        return new ArrayList<NoticeRecord>(records);
    }
}
