/*
 * Stand-in for the Weibo SDK's single sign-on. No Weibo client or server is here: signing in
 * signs in this device's one local Weibo user and hands the listener its token Bundle. A result
 * that comes back through onActivityResult (request 32973) answers the last listener.
 */
package com.sina.weibo.sdk.a.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.a.a_2;
import com.sina.weibo.sdk.a.c;

import java.util.UUID;

public class a {
    private static final int REQUEST_CODE_SSO = 32973;
    /** A sign-in lasts one day. */
    private static final long EXPIRES_IN = 24 * 3600;

    private final a_2 authInfo;
    private c listener;

    public a(Activity activity, a_2 authInfo) {
        this.authInfo = authInfo;
    }

    /** Signs the local user in. */
    public void a(c listener) {
        this.listener = listener;
        Bundle values = new Bundle();
        values.putString("uid", "wb" + Math.abs(authInfo.appKey.hashCode()));
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", String.valueOf(EXPIRES_IN));
        listener.a(values);
    }

    /** Answers the last listener with a sign-in result: its extras, a cancel or an error. */
    public void a(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO || listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            listener.a(data.getExtras());
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.a();
        } else {
            listener.a(new com.sina.weibo.sdk.c.c("sign-in failed: " + resultCode));
        }
    }
}
