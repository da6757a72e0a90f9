package com.belberio.yeahsdk.handler;

/**
 * 无返回值的回调函数接口类
 */
public abstract class VoidCallbackHandler {
	/**
	 * 操作完成后的回调
	 */
	public abstract void onDone();
}
