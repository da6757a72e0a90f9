/*
 * Stand-in for the push SDK's manager (no push service is reachable here). Registering gives this
 * device a token kept in the app's preferences ("tpush"); the account, tags and whether the
 * activity is in front are recorded there too.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {
    public static void registerPush(Context context, XGIOperateCallback callback) {
        SharedPreferences prefs = XGPushConfig.prefs(context);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        if (callback != null) {
            callback.onSuccess(token, 0);
        }
    }

    /** Registers and binds the device to an account. */
    public static void registerPush(Context context, String account) {
        registerPush(context, (XGIOperateCallback) null);
        XGPushConfig.prefs(context).edit().putString("account", account).commit();
    }

    public static void unregisterPush(Context context) {
        XGPushConfig.prefs(context).edit().remove("token").remove("account").commit();
    }

    public static void setTag(Context context, String tag) {
        SharedPreferences prefs = XGPushConfig.prefs(context);
        Set<String> tags = new HashSet<>(prefs.getStringSet("tags", new HashSet<String>()));
        tags.add(tag);
        prefs.edit().putStringSet("tags", tags).commit();
    }

    /**
     * Records that the activity is in front. No push service delivers notifications here, so no
     * click opened it: the answer is null.
     */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        XGPushConfig.prefs(activity).edit().putBoolean("activity_started", true).commit();
        return null;
    }

    public static void onActivityStoped(Context context) {
        XGPushConfig.prefs(context).edit().putBoolean("activity_started", false).commit();
    }
}
