/*
 * Stand-in for the Weibo SDK's share calls (no Weibo client here).
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.a.a_2;

public interface f {
    /** Whether the Weibo client is installed. */
    boolean a();

    /** Whether the installed client supports the share API. */
    boolean b();

    /** The share API level of the installed client. */
    int c();

    boolean a(Activity activity, Bundle params);

    boolean a(Activity activity, i request);

    boolean a(Activity activity, g request);

    /** Shares through the web, with the app's sign-in; the listener gets the result. */
    boolean a(Activity activity, i request, a_2 authInfo, String token, com.sina.weibo.sdk.a.c listener);

    /** Reads a share response from the intent the client sent back and hands it to the handler. */
    boolean a(Intent intent, e.a handler);
}
