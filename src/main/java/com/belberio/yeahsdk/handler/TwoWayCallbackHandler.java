package com.belberio.yeahsdk.handler;

/**
 * 两种结果的回调函数接口类
 */
public abstract class TwoWayCallbackHandler {
    /**
     * 如果结果没有错误则返回的成功信息
     */
    public abstract void onSuccess(String result);
    /**
     * 如果结果有错误则返回的错误信息
     */
    public abstract void onError(String result);
}
