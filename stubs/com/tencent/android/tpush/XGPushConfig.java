/*
 * Stand-in for the push SDK's settings (no push service is reachable here). The device token
 * lives in the app's preferences file "tpush", where XGPushManager writes it.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushConfig {
    static final String PREFS = "tpush";

    public static void enableDebug(Context context, boolean debug) {
        prefs(context).edit().putBoolean("debug", debug).commit();
    }

    /** The device token that registerPush gave, or null when not registered. */
    public static String getToken(Context context) {
        return prefs(context).getString("token", null);
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
