package cn.uc.gamesdk.core.notice;

/**
 * 消息展示的标记
 */
public class DisplayFlags {

    /** 是否命中了配置的消息模板 */
    private static volatile boolean shown = false;

    public static void setShown(boolean b) {
        shown = b;
    }
}
