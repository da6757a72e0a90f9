/*
 * Stand-in for the QQ SDK's thread manager: a() is the handler of the main thread.
 */
package com.tencent.open.d;

import android.os.Handler;
import android.os.Looper;

public class h {
    public static Handler a() {
        return new Handler(Looper.getMainLooper());
    }
}
