package com.belberio.yeahsdk.handler;

/**
 * 分享结果的回调函数接口类
 */
public abstract class ShareCallbackHandler {
    /**
     * 分享完成的回调
     * @param shareButton 点击了哪个分享按钮
     * @param wayCode 分享方式
     * @param successMsg 分享描述信息
     */
    public abstract void onComplete(final String shareButton, final String wayCode, final String successMsg);
}
