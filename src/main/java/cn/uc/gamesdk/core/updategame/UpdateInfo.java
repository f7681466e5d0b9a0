package cn.uc.gamesdk.core.updategame;

import cn.uc.downloadlib.parameter.TaskParamExtra;

/**
 * 游戏更新包的下载信息
 */
public class UpdateInfo {
    /** 防劫持校验信息 */
    public TaskParamExtra taskParamExtra;
    /** https的下载地址, 可为null */
    public String httpsUrl;
}
