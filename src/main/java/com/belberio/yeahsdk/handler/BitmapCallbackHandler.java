package com.belberio.yeahsdk.handler;

import android.graphics.Bitmap;

/**
 * 返回图像的回调函数接口类
 */
public abstract class BitmapCallbackHandler {
    /**
     * 下载任务取消时的回调
     */
    public abstract void onBegin();
    /**
     * bitmap完成后的回调
     */
    public abstract void onBitmap(Bitmap bitmap);
}
