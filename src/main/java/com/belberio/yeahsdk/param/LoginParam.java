/*
 * Holds the login screen's two hide-button flags. checkParam fails and logs one error if either
 * flag is null; a false flag still passes.
 */
package com.belberio.yeahsdk.param;

import com.belberio.yeahsdk.itools.YeahLog;

public class LoginParam {
	/**
	 * 是否隐藏微信登录按钮
	 */
	public Boolean isHideLoginWechat;
	/**
	 * 是否隐藏微博登录按钮
	 */
	public Boolean isHideLoginWeibo;

	public boolean checkParam(){
		boolean flag = true;

		if(isNullByBoolean(isHideLoginWechat) || isNullByBoolean(isHideLoginWeibo)) {
			flag = false;
			YeahLog.e("LoginParam参数不能有null或者为空字符串");
		}

		return flag;
	}

	/**
	 * Whitespace-only input counts as empty: "  " trims to "" and returns true.
	 */
	public boolean isNullOrEmpty(String key){
		return key == null || "".equals(key.trim());
	}

	public boolean isNullByBoolean(Boolean key){
		return key == null;
	}
}
