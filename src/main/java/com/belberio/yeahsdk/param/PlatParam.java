/*
 * Holds platform setup values. checkParam may first fill in gateWay with
 * YeahSDK.GATEWAY_CN_CENTER, then requires the IDs, the secret and the logo flag.
 */
package com.belberio.yeahsdk.param;

import com.belberio.yeahsdk.YeahSDK;
import com.belberio.yeahsdk.itools.YeahLog;

public class PlatParam {
	/**
	 * 网关,为null时使用默认值
	 */
	public String gateWay;
	/**
	 * 必传,游戏ID
	 */
	public String appId;
	/**
	 * 必传,平台ID
	 */
	public String platId;
	/**
	 * 必传,渠道ID
	 */
	public String channelId;
	/**
	 * 必传,游戏密钥
	 */
	public String appSecret;
	/**
	 * 必传,是否隐藏YEAHSDK广告
	 */
	public Boolean isHideYeahLogo;
	/**
	 * 客服联系方式描述
	 */
	public String payViewContactDes;

	/**
	 * Calling this can change gateWay, and later readers see the filled-in value.
	 * payViewContactDes is never checked.
	 */
	public boolean checkParam() {
		boolean isTrue = true;

		// Only null is replaced with the default. A blank gateWay such as " " is kept and then
		// fails the isNullOrEmpty test below.
		if (gateWay == null) {
			gateWay = YeahSDK.GATEWAY_CN_CENTER;
			YeahLog.e("PlatParam参数的gateWay为null或者为空字符串, 已经使用默认值");
		}

		if (isNullOrEmpty(appId) || isNullOrEmpty(platId) || isNullOrEmpty(channelId) || isNullOrEmpty(gateWay) || isNullOrEmpty(appSecret) || isNullByBoolean(isHideYeahLogo)) {
			isTrue = false;
			YeahLog.e("PlatParam参数不能有null或者为空字符串");
		}

		return isTrue;
	}

	public boolean isNullOrEmpty(String key) {
		return key == null || "".equals(key.trim());
	}

	public boolean isNullByBoolean(Boolean key) {
		return key == null;
	}
}
