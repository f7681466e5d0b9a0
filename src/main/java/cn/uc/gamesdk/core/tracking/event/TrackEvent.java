package cn.uc.gamesdk.core.tracking.event;

/**
 * 埋点事件
 */
public enum TrackEvent {
    /** 登录失败 */
    c_login_fail
}
