/*
 * Stand-in for the Weibo SDK's log: c(tag, message) writes an error to logcat.
 */
package com.sina.weibo.sdk.e;

import android.util.Log;

public class d {
    public static void c(String tag, String message) {
        Log.e(tag, message);
    }
}
