/*
 * Carries a payment request: nine required strings and six Boolean flags for hiding payment
 * methods. checkParam passes only when every string is non-null and not blank after trimming, and
 * every flag is non-null. A flag set to false still passes, since only null is rejected. On
 * failure it logs a single error that does not name the failing field.
 */
package com.belberio.yeahsdk.param;

import com.belberio.yeahsdk.itools.YeahLog;

public class PayParam {
	/**
	 * 必传,玩家用户名
	 */
	public String userName;
	/**
	 * 必传,玩家服务器ID
	 */
	public String serverId;
	/**
	 * 必传,玩家角色名称
	 */
	public String roleName;
	/**
	 * 必传,玩家角色ID
	 */
	public String roleId;
	/**
	 * 必传,商品名称
	 */
	public String productName;
	/**
	 * 必传,商品ID
	 */
	public String productId;
	/**
	 * 必传,商品类型
	 */
	public String orderType;
	/**
	 * 必传,附加参数
	 */
	public String attach;
	/**
	 * 必传,金额
	 */
	public String price;
	/**
	 * 必传,是否隐藏支付宝
	 */
	public Boolean isHideAlipay;
	/**
	 * 必传,是否隐藏微信支付
	 */
	public Boolean isHideWechat;
	/**
	 * 必传,是否隐藏银联支付
	 */
	public Boolean isHideUnionpay;
	/**
	 * 必传,是否隐藏财付通支付
	 */
	public Boolean isHideTenpay;
	/**
	 * 必传,是否隐藏话费支付
	 */
	public Boolean isHidePhone;
	/**
	 * 必传,是否隐藏点卡充值
	 */
	public Boolean isHideCard;

	public boolean checkParam(){
		boolean flag = true;

		if(isNullOrEmpty(userName) || isNullOrEmpty(serverId) || isNullOrEmpty(roleName) || isNullOrEmpty(roleId)
				|| isNullOrEmpty(productName) || isNullOrEmpty(productId) || isNullOrEmpty(orderType) || isNullOrEmpty(attach)
				|| isNullOrEmpty(price) || isNullByBoolean(isHideAlipay) || isNullByBoolean(isHideWechat) || isNullByBoolean(isHideUnionpay)
				|| isNullByBoolean(isHideTenpay) || isNullByBoolean(isHidePhone) || isNullByBoolean(isHideCard)) {
			flag = false;
			YeahLog.e("PayParam参数不能有null或者为空字符串");
		}

		return flag;
	}

	/**
	 * For example, " 12 " passes because trimming leaves "12", while "   " fails because trimming
	 * leaves an empty string.
	 */
	public boolean isNullOrEmpty(String key){
		return key == null || "".equals(key.trim());
	}

	public boolean isNullByBoolean(Boolean key){
		return key == null;
	}
}
