package com.belberio.yeahsdk.handler;

/**
 * 返回boolean结果的回调函数接口类
 */
public abstract class BoolResultHandler {
    /**
     * 状态改变
     */
    public abstract void onChanged(boolean isChanged);
}
