package com.belberio.yeahsdk.handler;

/**
 * 返回字符串的回调函数接口类
 */
public abstract class StringCallbackHandler {
    /**
     * 操作完成后的回调
     */
    public abstract void onText(final String info);
}
