/*
 * Sends every log level through one static switch. With debug on, each message is shown as a long
 * toast in the current activity; otherwise it goes to logcat at the matching level, tagged with
 * the SDK version name. The debug flag is shared by all callers and changes only through setDebug.
 */
package com.belberio.yeahsdk.itools;

import android.util.Log;
import android.widget.Toast;

import com.belberio.yeahsdk.YeahSDK;

/**
 * 日志打印跟踪调试类
 */
public class YeahLog {
    /**
     * Read once, when the class is initialized, so the tag keeps whatever getSDKVersionName
     * returned at that moment.
     */
    public static final String LogVersionName = YeahSDK.getSDKVersionName();

    private static boolean _isDebug = false;

    /**
     * The argument is a boxed Boolean, so passing null throws NullPointerException when it is
     * unboxed.
     */
    public static void setDebug(Boolean debug) {
        YeahLog._isDebug = debug;
    }

    /**
     * Toast mode needs YeahSDK.getActivity() to return a usable context. The toast is shown on
     * the UI thread, since background tasks log too.
     */
    private static void toast(final String msg) {
        YeahSDK.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // msg is final so the Runnable can capture it. The activity is fetched again when
                // the toast actually runs.
                Toast.makeText(YeahSDK.getActivity(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void i(String msg) {
        if(_isDebug) {
            toast(msg);
        }else {
            Log.i(LogVersionName, msg);
        }
    }

    public static void e(String msg) {
        if(_isDebug) {
            toast(msg);
        }else {
            Log.e(LogVersionName, msg);
        }
    }

    public static void v(String msg) {
        if(_isDebug) {
            toast(msg);
        }else {
            Log.v(LogVersionName, msg);
        }
    }

    public static void d(String msg) {
        if(_isDebug) {
            toast(msg);
        }else {
            Log.d(LogVersionName, msg);
        }
    }

    public static void w(String msg) {
        if(_isDebug) {
            toast(msg);
        }else {
            Log.w(LogVersionName, msg);
        }
    }
}
