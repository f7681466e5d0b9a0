/*
 * Immutable holder for a business name, a page and a parameter string; each is set once and may be
 * null, since the constructor does no checks.
 */
package cn.uc.gamesdk.lib.business;

/**
 * 待打开的业务页面请求(登录后再打开)
 */
public class BusinessRequest {
    public final String business;
    public final String page;
    public final String params;

    public BusinessRequest(String business, String page, String params) {
        this.business = business;
        this.page = page;
        this.params = params;
    }
}
