/*
 * Stand-in for the Weibo SDK's message with text (a) and image (b).
 */
package com.sina.weibo.sdk.api;

public class b {
    public TextObject a;
    public ImageObject b;
}
