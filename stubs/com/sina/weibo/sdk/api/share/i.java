/*
 * Stand-in for the Weibo SDK's request that sends a message with text and image: a is the
 * transaction, c the message.
 */
package com.sina.weibo.sdk.api.share;

public class i {
    public String a;
    public com.sina.weibo.sdk.api.b c;
}
