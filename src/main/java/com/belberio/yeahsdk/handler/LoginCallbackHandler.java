package com.belberio.yeahsdk.handler;

/**
 * 登录和注册结果的回调函数接口类
 */
public abstract class LoginCallbackHandler {
	/**
	 * @param isSuccess          是否登录成功
	 * @param userName           用户的唯一标识
	 * @param token              用户的token
	 * @param authType           登录类型
	 */
	public abstract void onLoginSucceed(int isSuccess, String userName, String token, int authType);

	/**
	 * @param toggle  切换是否接受
	 */
	public void onToggle(boolean toggle) {};
}
