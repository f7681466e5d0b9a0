/*
 * Mutable holder for a password change: session id, old and new passwords and an integer
 * encryption type. Only the new password can be read back through a getter; the rest are set-only.
 */
package cn.uc.gamesdk.lib.net.request;

/**
 * ucid.user.changePassword 的请求参数
 */
public class ChangePasswordParams {

    private String sid;
    private String oldPassword;
    private String newPassword;
    private int encryptType;

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }
}
