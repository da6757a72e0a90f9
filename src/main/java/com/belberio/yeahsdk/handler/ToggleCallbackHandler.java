package com.belberio.yeahsdk.handler;

/**
 * 响应用户开启和关闭操作的回调函数接口类
 */
public abstract class ToggleCallbackHandler {
    /**
     * 开启时的回调
     */
    public abstract void onOpen();
    /**
     * 关闭时的回调
     */
    public abstract void onClose();
}
