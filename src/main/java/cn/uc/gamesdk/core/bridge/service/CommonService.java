package cn.uc.gamesdk.core.bridge.service;

/**
 * 网页共用的状态
 */
public class CommonService {

    /** 打开本地页面前所在网页的信息，返回时恢复 */
    public static Object currentNativeSourcePageInfo;
}
