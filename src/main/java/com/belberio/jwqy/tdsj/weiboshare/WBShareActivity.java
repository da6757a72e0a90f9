/*
 * Registers the Weibo share activity under this app package by inheriting YeahWBShareActivity
 * unchanged.
 */
package com.belberio.jwqy.tdsj.weiboshare;

import com.belberio.yeahsdk.agency.third.YeahWBShareActivity;

public class WBShareActivity extends YeahWBShareActivity {

}
