package com.belberio.yeahsdk.handler;

import org.json.JSONObject;

/**
 * json数据回调函数接口类
 */
public abstract class JsonCallbackHandler {
    /**
     * 返回json数据的回调方法
     */
    public abstract void onData(final JSONObject jsonObject);
}
