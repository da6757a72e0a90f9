/*
 * Enumerates share targets, each constant carrying an integer code and a camel-case string label
 * exposed through getValue.
 */
package com.belberio.yeahsdk.share;

public enum SharePlatformType {
    /**
     * Codes go from -1 for unknown and 0 for all up to 7, with friend and zone entries per service
     * plus a Weibo link card.
     */
    PlatformTypeNull(-1, "null"),                  //未知分享平台
    PlatformTypeAll(0, "all"),                     //全部

    PlatformTypeWeChatFriend(1, "wechatFriend"),    //微信好友
    PlatformTypeWeChatZone(2, "wechatZone"),        //微信朋友圈

    PlatformTypeQqFriend(3, "qqFriend"),            //QQ好友
    PlatformTypeQqZone(4, "qqZone"),                //QQ空间

    PlatformTypeWeiboFriend(5, "weiboFriend"),      //微博好友
    PlatformTypeWeiboZone(6, "weiboZone"),          //微博空间
    PlatformTypeWeiboLinkCard(7, "weiboLinkCard");  //微博链接卡片

    private int code;
    private String value;

    SharePlatformType(int code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
