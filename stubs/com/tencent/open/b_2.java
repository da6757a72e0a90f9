/*
 * Stand-in for the QQ SDK class that com.tencent.open.e.a.a patches: its nested b holds the check
 * a(), which the patch overrides. No QQ client is here, so the check fails.
 */
package com.tencent.open;

public class b_2 {
    public static class b {
        public boolean a() {
            return false;
        }
    }
}
