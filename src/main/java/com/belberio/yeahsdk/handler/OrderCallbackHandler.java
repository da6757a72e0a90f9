package com.belberio.yeahsdk.handler;

/**
 * 支付结果的回调函数接口类
 */
public abstract class OrderCallbackHandler {
    /**
     * 返回结果
     */
    public abstract void onResult(String result, String orderId, String attach);
    /**
     * 返回信息
     */
    public abstract void onMessage(String result);
}
