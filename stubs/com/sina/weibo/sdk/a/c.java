/*
 * Stand-in for the Weibo SDK's sign-in and share listener: a(Bundle) on completion, a(c) on an
 * error, a() on cancel.
 */
package com.sina.weibo.sdk.a;

import android.os.Bundle;

public interface c {
    void a(Bundle values);

    void a(com.sina.weibo.sdk.c.c exception);

    void a();
}
