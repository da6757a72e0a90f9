package com.belberio.yeahsdk.handler;

/**
 * 是否使用支付中心的回调函数接口类
 */
public abstract class ShouldUsePayCenterCallbackHandler {
    /**
     * 检测完成后的回调
     */
    public abstract void callback(boolean userOrNot);
}
