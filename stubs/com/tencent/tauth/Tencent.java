/*
 * Stand-in for the QQ SDK's entry point. No QQ client is installed here: a share checks its
 * Bundle and answers the listener at once; results handed back through onActivityResultData are
 * answered by their result code.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    /** Request codes of a share to a QQ friend and to QQ zone. */
    private static final int REQUEST_QQ_SHARE = 10103;
    private static final int REQUEST_QZONE_SHARE = 10104;

    private Context context;

    private Tencent(Context context) {
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(context);
    }

    /** Shares an image (req_type 5) from imageLocalUrl; cflag 1 sends it to QQ zone. */
    public void a(Activity activity, android.os.Bundle params, b listener) {
        if (context == null) {
            listener.a(new d(-1, "released", "the instance was released"));
        } else if (params.getInt("req_type", 1) != 5) {
            listener.a(new d(-5, "unsupported", "req_type " + params.getInt("req_type", 1)));
        } else {
            String path = params.getString("imageLocalUrl");
            if (path == null || !new File(path).isFile()) {
                listener.a(new d(-6, "no image", "imageLocalUrl " + path + " is not a file"));
            } else {
                listener.a(result(params.getInt("cflag", 0) == 1 ? "qzone" : "qq"));
            }
        }
    }

    /** Releases the context this instance holds. */
    public void a() {
        context = null;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, b listener) {
        if (listener == null || (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE)) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.a(result(requestCode == REQUEST_QZONE_SHARE ? "qzone" : "qq"));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.a();
        } else {
            listener.a(new d(resultCode, "failed", data == null ? "" : String.valueOf(data.getExtras())));
        }
        return true;
    }

    private static JSONObject result(String target) {
        JSONObject json = new JSONObject();
        try {
            json.put("ret", 0);
            json.put("target", target);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
