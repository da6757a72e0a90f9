/*
 * Stand-in for the Weibo SDK's text-only message: a is its text.
 */
package com.sina.weibo.sdk.api;

public class a {
    public TextObject a;
}
