/*
 * Plain bean of three strings with getters and setters; nothing is checked, and each field stays
 * null until it is set.
 */
package cn.uc.gamesdk.lib.common;

/**
 * 游戏提交的角色信息
 */
public class RoleInfo {

    private String roleId;
    private String roleName;
    private String zoneName;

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

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }
}
