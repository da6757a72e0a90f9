/*
 * Passes each incoming intent to the WeChat API from YeahSDK.getWechatAPI, with the
 * YeahUserManager instance as the handler for the result. The activity then finishes at once, so
 * it shows nothing itself.
 */
package com.belberio.yeahsdk.agency.third;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.belberio.yeahsdk.YeahSDK;
import com.belberio.yeahsdk.YeahUserManager;

/**
 * 微信分享
 */
public class YeahWXEntryActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//处理Intent
		handleIntent(getIntent());
		
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Set before handling, so getIntent returns the intent being processed.
		setIntent(intent);
		
		//处理Intent
		handleIntent(intent);
		
		finish();
	}
	
	protected void handleIntent(Intent intent) {
		
		IWXAPI api = YeahSDK.getWechatAPI();
		
		// If YeahSDK has no WeChat API object, the intent is ignored.
		if(api != null)
			api.handleIntent(intent, YeahUserManager.getInstance());
	}
}
