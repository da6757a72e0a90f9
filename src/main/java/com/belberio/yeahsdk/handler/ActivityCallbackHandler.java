package com.belberio.yeahsdk.handler;

/**
 * 活动相关的回调函数接口类
 */
public abstract class ActivityCallbackHandler {
    /**
     * 开启活动时的回调
     */
    public abstract void onStart();
    /**
     * 停用活动时的回调
     */
    public abstract void onStop();
}
