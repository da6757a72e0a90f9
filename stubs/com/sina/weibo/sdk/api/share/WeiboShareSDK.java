/*
 * Stand-in for the Weibo SDK's share entry. No Weibo client is installed here, so installed and
 * supported answer false and a client share sends nothing; the web share checks its request and
 * answers its listener; a response intent (extras "_weibo_resp_errcode", "_weibo_resp_errstr")
 * becomes the response handed to the handler.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.a.a_2;

/**
 * createWeiboAPI ignores the Context and returns a ShareAPI that keeps only the app key. The web
 * share sends its listener an error unless d() has first marked the API registered (which needs a
 * non-empty key) and the request carries message text. Otherwise the listener gets a Bundle
 * holding the request's transaction.
 */
public class WeiboShareSDK {
    public static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
    public static final String EXTRA_ERRSTR = "_weibo_resp_errstr";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new ShareAPI(appKey);
    }

    private static class ShareAPI implements IWeiboShareAPI {
        private final String appKey;
        private boolean registered;

        ShareAPI(String appKey) {
            this.appKey = appKey;
        }

        public boolean a() {
            return false;
        }

        public boolean b() {
            return false;
        }

        public int c() {
            return 0;
        }

        public boolean d() {
            registered = !TextUtils.isEmpty(appKey);
            return registered;
        }

        public boolean a(Activity activity, Bundle params) {
            return false;
        }

        public boolean a(Activity activity, i request) {
            return false;
        }

        public boolean a(Activity activity, g request) {
            return false;
        }

        public boolean a(Activity activity, i request, a_2 authInfo, String token,
                         com.sina.weibo.sdk.a.c listener) {
            if (!registered || request == null || request.c == null || request.c.a == null
                    || TextUtils.isEmpty(request.c.a.g)) {
                listener.a(new com.sina.weibo.sdk.c.c("nothing to share"));
                return false;
            }
            Bundle values = new Bundle();
            values.putString("transaction", request.a);
            listener.a(values);
            return true;
        }

        public boolean a(Intent intent, e.a handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERRCODE)) {
                return false;
            }
            c response = new c();
            response.b = intent.getIntExtra(EXTRA_ERRCODE, -1);
            response.c = intent.getStringExtra(EXTRA_ERRSTR);
            handler.a(response);
            return true;
        }
    }
}
