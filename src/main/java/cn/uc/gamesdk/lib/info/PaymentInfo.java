/*
 * Holds what a game hands over when it starts a top-up: role id and name, grade, a custom string,
 * a notify URL, the game's own transaction number and the amount. Values are set one field at a
 * time and read back through getters. grade, notifyUrl and allowContinuousPay have only getters in
 * this class, so within it they keep their starting values.
 */
package cn.uc.gamesdk.lib.info;

/**
 * 游戏发起充值时的支付信息
 */
public class PaymentInfo {

    private String roleId;
    private String roleName;
    private String grade;
    private String customInfo;
    /**
     * Starts as true; isAllowContinuousPay is the only member here that reads it.
     */
    private boolean allowContinuousPay = true;
    private String notifyUrl;
    private String transactionNumCP;
    /**
     * Kept as a float and set as given; no rounding or range check happens here.
     */
    private float amount;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getGrade() {
        return grade;
    }

    public String getCustomInfo() {
        return customInfo;
    }

    public void setCustomInfo(String customInfo) {
        this.customInfo = customInfo;
    }

    public boolean isAllowContinuousPay() {
        return allowContinuousPay;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getTransactionNumCP() {
        return transactionNumCP;
    }

    public void setTransactionNumCP(String transactionNumCP) {
        this.transactionNumCP = transactionNumCP;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    @Override
    public String toString() {
        // Lists every field except allowContinuousPay.
        return "PaymentInfo{roleId=" + roleId + ",roleName=" + roleName + ",grade=" + grade
                + ",customInfo=" + customInfo + ",notifyUrl=" + notifyUrl
                + ",transactionNumCP=" + transactionNumCP + ",amount=" + amount + "}";
    }
}
