package com.belberio.yeahsdk.handler;

/**
 * Login reports its state as an int, while registration reports a boolean.
 */
public abstract class UserAgencyCallbackHandler {
	/**
	 * 登录时：用户登录成功调用
	 * @param isLogin 是否已经登录了
	 * @param userName 用户名
	 * @param userToken 用户token
	 * @param way 登录方式
	 */
	public abstract void userLoginSucceed(int isLogin, String userName, String userToken, int way);
	/**
	 * 注册时：用户注册后回调
	 * @param isRegister 是否已经注册了
	 */
	public abstract void userRegister(boolean isRegister);
	/**
	 * 切换:是否应切换用户
	 */
	public abstract boolean shouldSwitchUser();
}
