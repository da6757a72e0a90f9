/*
 * Stand-in for the Alipay payment SDK (a billing service, not rebuilt here). No payment is ever
 * made: a well-formed order answers "6001" (not paid), a malformed one "4000".
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class b {
    public b(Activity activity) {
    }

    /** Pays the order in payInfo; the answer is "resultStatus={..};memo={..};result={..}". */
    public String a(String payInfo, boolean showLoading) {
        boolean wellFormed = payInfo != null && payInfo.contains("&sign=\"") && payInfo.contains("&sign_type=\"");
        if (!wellFormed) {
            return "resultStatus={4000};memo={订单信息错误};result={}";
        }
        return "resultStatus={6001};memo={未支付};result={}";
    }
}
