/*
 * Holds the player's account and role details, all as strings, including numeric-looking ones such
 * as roleLevel and gold. checkParam requires all eleven fields to be non-null and not blank after
 * trimming. It does not parse or range-check them, so "abc" passes as gold.
 */
package com.belberio.yeahsdk.param;

import com.belberio.yeahsdk.itools.YeahLog;

public class UserParam {
	/**
	 * 必传,用户名
	 */
	public String userName;
	/**
	 * 必传,服务器ID
	 */
	public String serverId;
	/**
	 * 必传,角色ID
	 */
	public String roleId;
	/**
	 * 必传,角色名称
	 */
	public String roleName;
	/**
	 * 必传,角色等级
	 */
	public String roleLevel;
	/**
	 * 必传,VIP等级
	 */
	public String vipLevel;
	/**
	 * 必传,玩家战力
	 */
	public String power;
	/**
	 * 必传,玩家职业
	 */
	public String career;
	/**
	 * 必传,玩家性别
	 */
	public String sex;
	/**
	 * 必传,玩家阵营
	 */
	public String realm;
	/**
	 * 必传,玩家游戏币
	 */
	public String gold;

	public boolean checkParam(){
		boolean flag=true;

		if(isNullOrEmpty(serverId) || isNullOrEmpty(userName) || isNullOrEmpty(roleId) || isNullOrEmpty(roleName)
			|| isNullOrEmpty(roleLevel) || isNullOrEmpty(vipLevel) || isNullOrEmpty(power)
			|| isNullOrEmpty(career) || isNullOrEmpty(sex) || isNullOrEmpty(realm) || isNullOrEmpty(gold)){
			flag=false;
			YeahLog.e("UserParam参数不能有null或者为空字符串");
		}

		return flag;
	}

	/**
	 * The value is tested after trimming, so " 0 " counts as present.
	 */
	public boolean isNullOrEmpty(String key){
		return key==null || "".equals(key.trim());
	}

	public boolean isNullByBoolean(Boolean key){
		return key==null;
	}
}
