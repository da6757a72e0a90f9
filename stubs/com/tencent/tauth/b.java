/*
 * Stand-in for the QQ SDK's UI listener (no QQ client here): a(Object) on completion, a(d) on an
 * error, a() on cancel.
 */
package com.tencent.tauth;

public interface b {
    void a(Object response);

    void a(d error);

    void a();
}
