package cn.uc.gamesdk.lib.net.request;

/**
 * ucid.user.ucidHistory 的请求参数(无字段)
 */
public class UcidHistoryParams {

}
