/*
 * Classifies a share image's source, pairing each constant with an integer code and a short string
 * label that getValue returns.
 */
package com.belberio.yeahsdk.share;

public enum ShareImgType {
    ShareImgType_Null(0, "null"),       //未知图片
    ShareImgType_LocalUrl(1, "local"),  //本地图片地址
    ShareImgType_WebUrl(2, "web");      //网络图片地址

    private int code;
    private String value;

    ShareImgType(int code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
