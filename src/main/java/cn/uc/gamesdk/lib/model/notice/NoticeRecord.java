/*
 * Mutable record of one server-sent message or notice: id, type and source, content and template,
 * timing and display settings, read and shown states, scene, business, receive time, status and
 * game id. Each field has a plain getter and setter pair with no checks or derived values, so what
 * a setter receives is returned as is. Int and long fields start at 0 and strings at null.
 */
package cn.uc.gamesdk.lib.model.notice;

/**
 * 服务器下发的一条消息/公告
 */
public class NoticeRecord {

    /**
     * Kept as a String, unlike the int gameId.
     */
    private String msgId;
    private int msgType;
    private int source;
    private String content;
    /**
     * Nothing here relates startTime to endTime; either may be stored in any order.
     */
    private long startTime;
    private long endTime;
    private int displayTime;
    private int displayDelayTime;
    /**
     * Kept as an int; the class does not limit it or hasShow to 0 or 1.
     */
    private int hasRead;
    private int hasShow;
    private String template;
    private int displayScene;
    private String business;
    /**
     * Stored separately from startTime and never derived from it here.
     */
    private long receiveTime;
    private int status;
    private int gameId;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(int displayTime) {
        this.displayTime = displayTime;
    }

    public int getDisplayDelayTime() {
        return displayDelayTime;
    }

    public void setDisplayDelayTime(int displayDelayTime) {
        this.displayDelayTime = displayDelayTime;
    }

    public int getHasRead() {
        return hasRead;
    }

    public void setHasRead(int hasRead) {
        this.hasRead = hasRead;
    }

    public int getHasShow() {
        return hasShow;
    }

    public void setHasShow(int hasShow) {
        this.hasShow = hasShow;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public int getDisplayScene() {
        return displayScene;
    }

    public void setDisplayScene(int displayScene) {
        this.displayScene = displayScene;
    }

    public String getBusiness() {
        return business;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }
}
