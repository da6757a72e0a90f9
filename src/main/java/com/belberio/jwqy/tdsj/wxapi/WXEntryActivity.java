/*
 * Registers the WeChat entry activity under this app package by inheriting YeahWXEntryActivity
 * unchanged.
 */
package com.belberio.jwqy.tdsj.wxapi;

import com.belberio.yeahsdk.agency.third.YeahWXEntryActivity;

public class WXEntryActivity extends YeahWXEntryActivity {

}
