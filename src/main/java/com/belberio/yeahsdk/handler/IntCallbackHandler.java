/*
 * Declares a callback that receives a single int code.
 */
package com.belberio.yeahsdk.handler;

/**
 * 返回int类型的回调函数接口类
 */
public abstract class IntCallbackHandler {
	public abstract void onCode(int code);
}
