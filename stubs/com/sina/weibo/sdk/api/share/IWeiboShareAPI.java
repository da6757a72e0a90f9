/*
 * Stand-in for the Weibo SDK's share interface: the share calls of f, plus d() that registers the
 * app with the client.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI extends f {
    boolean d();
}
