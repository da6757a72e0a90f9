/*
 * Stand-in for the Weibo SDK's share response: b is the code (0 done, 1 cancelled, 2 failed),
 * c the message.
 */
package com.sina.weibo.sdk.api.share;

public class c {
    public int b;
    public String c;
}
