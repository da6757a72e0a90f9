package com.belberio.yeahsdk.handler;

import org.json.JSONObject;

/**
 * json数据回调函数接口类
 */
public abstract class JsonDataHandler {
	/**
	 * json数据解析方法
	 */
	public abstract void onJsonData(final JSONObject resultsJsonObject);
}
