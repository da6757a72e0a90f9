/*
 * Stand-in for the Weibo SDK's access token: the user id, the access token, the refresh token and
 * the time (ms) it expires at. It is read from the Bundle that a sign-in hands its listener.
 */
package com.sina.weibo.sdk.a;

import android.os.Bundle;
import android.text.TextUtils;

public class b {
    private String uid = "";
    private String token = "";
    private String refreshToken = "";
    private long expiresTime;

    /** Parses uid, access_token, refresh_token and expires_in (seconds from now). */
    public static b a(Bundle values) {
        b token = new b();
        token.a(values.getString("uid", ""));
        token.b(values.getString("access_token", ""));
        token.c(values.getString("refresh_token", ""));
        String expiresIn = values.getString("expires_in");
        if (!TextUtils.isEmpty(expiresIn) && !expiresIn.equals("0")) {
            token.a(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
        }
        return token;
    }

    /** Valid while it has a token and has not expired. */
    public boolean a() {
        return !TextUtils.isEmpty(token) && expiresTime != 0 && System.currentTimeMillis() < expiresTime;
    }

    public void a(String uid) {
        this.uid = uid;
    }

    public void b(String token) {
        this.token = token;
    }

    public void c(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void a(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    public String b() {
        return uid;
    }

    public String c() {
        return token;
    }

    public String d() {
        return refreshToken;
    }

    public long e() {
        return expiresTime;
    }
}
