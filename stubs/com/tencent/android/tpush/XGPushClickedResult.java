/*
 * Stand-in for the push SDK's record of a notification click. No push service delivers here, so
 * no click is ever recorded.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
