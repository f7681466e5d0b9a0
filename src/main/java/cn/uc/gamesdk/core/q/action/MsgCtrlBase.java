/*
 * Base class for message actions. A subclass receives the action JSON and its owning notice record
 * at construction, does its work in execute(), and uses report() to send statistics tagged with
 * the message id.
 */
package cn.uc.gamesdk.core.q.action;

import cn.uc.gamesdk.lib.log.StatEvent;
import cn.uc.gamesdk.lib.log.StatReporter;
import cn.uc.gamesdk.lib.model.notice.NoticeRecord;

import org.json.JSONObject;

/**
 * 消息的动作: 由动作的json和所属的消息构造, execute()执行
 */
public abstract class MsgCtrlBase {
    /**
     * Uses the runtime subclass's simple name, so each subclass logs under its own tag.
     */
    protected final String TAG = getClass().getSimpleName();
    protected final JSONObject actionObj;
    protected final NoticeRecord record;

    protected MsgCtrlBase(JSONObject actionObj, NoticeRecord record) {
        this.actionObj = actionObj;
        this.record = record;
    }

    protected abstract void execute();

    /**
     * 上报统计, 带上消息的id
     */
    protected void report(StatEvent event) {
        // A null record is allowed. The event is then reported without the msgId parameter.
        if (record != null) {
            event.addParam("msgId", record.getMsgId());
        }
        StatReporter.report(event);
    }
}
