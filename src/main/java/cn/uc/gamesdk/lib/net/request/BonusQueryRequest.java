/*
 * Carries the service name constant and a type field whose setter returns this, so calls can be
 * chained.
 */
package cn.uc.gamesdk.lib.net.request;

/**
 * 查询某类活动是否有奖励
 */
public class BonusQueryRequest {

    public static final String SERVICE = "ucid.bonus.query";

    private String type;

    public BonusQueryRequest setType(String type) {
        this.type = type;
        return this;
    }
}
