/*
 * Plain holder for a recharge order result: the order id, the amount, a payment-way code and its
 * display name, each set and read through accessors.
 */
package cn.uc.gamesdk.lib.info;

/**
 * 充值订单的结果
 */
public class OrderInfo {

    private String orderId;
    private float orderAmount;
    private int payWay;
    /**
     * Display name of the payment way, set independently of payWay; nothing here keeps the two
     * consistent.
     */
    private String payWayName;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public float getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(float orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setPayWay(int payWay) {
        this.payWay = payWay;
    }

    public String getPayWayName() {
        return payWayName;
    }

    public void setPayWayName(String payWayName) {
        this.payWayName = payWayName;
    }
}
