/*
 * Holds app IDs and secrets for three third-party services. checkParam returns false and logs one
 * error when any of the six strings is null or blank after trimming.
 */
package com.belberio.yeahsdk.param;

import com.belberio.yeahsdk.itools.YeahLog;

public class ThirdParam {
	/**
	 * 必传,微信ID
	 */
	public String wechatAppId;
	/**
	 * 必传,微信密钥
	 */
	public String wechatSecret;
	/**
	 * 必传,微博ID
	 */
	public String weiboAppId;
	/**
	 * 必传,微博密钥
	 */
	public String weiboSecret;
	/**
	 * 必传,QQID
	 */
	public String qqAppId;
	/**
	 * 必传,QQ密钥
	 */
	public String qqSecret;

	/**
	 * No field is defaulted or changed here, unlike PlatParam and ShareParam.
	 */
	public boolean checkParam() {
		boolean flag=true;

		if(isNullOrEmpty(wechatAppId) || isNullOrEmpty(wechatSecret) || isNullOrEmpty(weiboAppId) || isNullOrEmpty(weiboSecret) || isNullOrEmpty(qqAppId) || isNullOrEmpty(qqSecret)){
			flag=false;
			YeahLog.e("ThirdParam参数不能有null或者为空字符串");
		}

		return flag;
	}

	public boolean isNullOrEmpty(String key){
		return key==null || "".equals(key.trim());
	}

	public boolean isNullByBoolean(Boolean key){
		return key==null;
	}
}
