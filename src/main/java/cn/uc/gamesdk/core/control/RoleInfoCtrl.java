/*
 * Keeps the single shared RoleInfo in GameConfig. validateAndSetRoleInfo stores the zone, role id
 * and role name a game supplies, and fillDefaultRole later copies the stored role id and name into
 * a payment that lacks them. Both reach the shared object through roleInfo, which creates it on
 * first use.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.common.RoleInfo;
import cn.uc.gamesdk.lib.info.PaymentInfo;
import cn.uc.gamesdk.lib.util.text.StringUtils;

/**
 * 角色信息
 */
public class RoleInfoCtrl {

	/**
	 * CP没有传入角色信息时，使用已记录的角色ID与角色名填充，保证角色信息非空
	 * @param paymentInfo 充值信息
	 */
	public static void fillDefaultRole(PaymentInfo paymentInfo) {
		// Each field is filled on its own; if the stored value is empty as well, the payment gets
		// that empty value.
		if(StringUtils.isEmpty(paymentInfo.getRoleId())){
			paymentInfo.setRoleId(roleInfo().getRoleId());
		}
		if(StringUtils.isEmpty(paymentInfo.getRoleName())){
			paymentInfo.setRoleName(roleInfo().getRoleName());
		}
	}
	
	/**
	 * 验证提交的关键数据是否合法
	 * @param zoneName
	 * @param roleId
	 * @param roleName
	 * @param errorInfo 
	 * @return boolean
	 */
	public static boolean validateAndSetRoleInfo(String zoneName, String roleId, String roleName, StringBuilder errorInfo){
		// Each field is checked on its own, and valid ones are stored even when another fails: a
		// good roleId with a null zoneName still updates the roleId and returns false. errorInfo
		// must be non-null whenever a field is invalid; it collects one line per bad field, with
		// different wording for null and for empty strings.
		boolean flag = true;
		if(StringUtils.isNotEmpty(zoneName)){
			roleInfo().setZoneName(zoneName);
		}else if (null == zoneName){
			errorInfo.append("zoneName无效,CP传入的ZoneName为"+zoneName+"\n");
			flag = false;
		}else{
			errorInfo.append("zoneName无效,CP传入的ZoneName为 空串"+" \n");
			flag = false;
		}
		if(StringUtils.isNotEmpty(roleId)){
			roleInfo().setRoleId(roleId);
		}else if(null == roleId){
			errorInfo.append("roleId无效,CP传入的roleId为"+roleId+"\n");
			flag = false;
		}else{
			errorInfo.append("roleId无效,CP传入的roleId为 空串"+" \n");
			flag = false;
		}
		if(StringUtils.isNotEmpty(roleName)){
			roleInfo().setRoleName(roleName);
		}else if(null == roleName){
			errorInfo.append("roleName无效,CP传入的roleName为"+roleName+"\n");
			flag = false;
		}else{
			errorInfo.append("roleName无效,CP传入的roleName为 空串 \n");
			flag = false;
		}
		return flag;
	}

	/**
	 * 角色信息统一保存在GameConfig.roleInfo
	 */
	private static RoleInfo roleInfo() {
		if (GameConfig.roleInfo == null) {
			GameConfig.roleInfo = new RoleInfo();
		}
		return GameConfig.roleInfo;
	}
}
