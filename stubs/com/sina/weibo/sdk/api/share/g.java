/*
 * Stand-in for the Weibo SDK's request that sends a text-only message: a is the transaction,
 * c the message.
 */
package com.sina.weibo.sdk.api.share;

public class g {
    public String a;
    public com.sina.weibo.sdk.api.a c;
}
