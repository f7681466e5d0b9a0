/*
 * Carries only the service name constant; the request has no parameters of its own.
 */
package cn.uc.gamesdk.lib.net.request;

/**
 * 查询当前用户的实名认证策略
 */
public class StrategyRequest {

    public static final String SERVICE = "ucid.realName.strategy";
}
