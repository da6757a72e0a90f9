package com.belberio.yeahsdk.handler;

/**
 * 回调函数接口类
 */
public abstract class PairCallbackHandler {
    /**
     * 结果返回参数
     */
    public abstract void onPairResult(String pair0, String pair1);
}
