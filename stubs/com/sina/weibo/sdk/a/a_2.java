/*
 * Stand-in for the Weibo SDK's app description (no Weibo client or server here): the app key, the
 * redirect address and the scope that a sign-in asks for.
 */
package com.sina.weibo.sdk.a;

import android.content.Context;

public class a_2 {
    public final String appKey;

    public a_2(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }
}
