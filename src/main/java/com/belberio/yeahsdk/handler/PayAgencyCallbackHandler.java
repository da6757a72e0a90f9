package com.belberio.yeahsdk.handler;

/**
 * 支付结果的回调函数接口类
 */
public abstract class PayAgencyCallbackHandler {
    /**
     * 支付结束后的回调
     */
    public abstract void transcationFinished(boolean succeed);
}
