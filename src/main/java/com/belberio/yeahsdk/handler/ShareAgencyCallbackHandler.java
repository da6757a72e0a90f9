package com.belberio.yeahsdk.handler;

/**
 * 分享结果的回调函数接口类
 */
public abstract class ShareAgencyCallbackHandler {
    /**
     * 分享结束后的回调
     */
    public abstract void userShareSucceed(String shareType, Boolean isFinished, String result);
}
