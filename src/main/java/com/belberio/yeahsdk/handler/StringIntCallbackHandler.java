package com.belberio.yeahsdk.handler;

/**
 * 返回字符串和int的回调函数接口类
 */
public abstract class StringIntCallbackHandler {
    /**
     * 操作完成后的回调
     * @param info 返回的文本信息
     * @param num 返回的int数值
     */
    public abstract void onValue(String info, int num);
}
