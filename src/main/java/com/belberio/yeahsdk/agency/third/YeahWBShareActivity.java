/*
 * Turns an incoming intent into a share callback reported under the Weibo zone platform. Both
 * onCreate and onNewIntent call a on the object from YeahSDK.getWeiboShareAPI, passing the intent
 * and this activity, and then finish at once. The method a(c) maps the response to
 * userShareSucceed on the handler stored in YeahShareAgency.
 */
package com.belberio.yeahsdk.agency.third;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.c;
import com.sina.weibo.sdk.api.share.e;
import com.sina.weibo.sdk.api.share.f;
import com.belberio.yeahsdk.YeahSDK;
import com.belberio.yeahsdk.agency.YeahShareAgency;
import com.belberio.yeahsdk.share.SharePlatformType;

/**
 * 微博分享
 */
public class YeahWBShareActivity extends Activity implements e.a {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		handleIntent(getIntent());
		
		// Finishes right after handling, so the activity shows no UI of its own.
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		handleIntent(intent);
		
		// Set after handling, so later getIntent calls return the newest intent.
		setIntent(intent);
		
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	private void handleIntent(Intent intent) {
		
		f wbAPI = YeahSDK.getWeiboShareAPI();
		
		// If YeahSDK has no API object, the intent is dropped and no callback is made.
		if(wbAPI != null)
			wbAPI.a(intent, this);
	}

	@Override
	public void a(c respose) {
		
		// A null response produces no callback.
		if(respose != null) {
			
			// Code 0 reports success with "OK". Codes 1 and 2 report failure with b and c joined
			// by a colon, for example "2:" followed by c. Any other code reports failure with
			// "Unkown".
			switch(respose.b) {
			
			case 0:
				
				YeahShareAgency.getInstance().getCallbackHandler().userShareSucceed(SharePlatformType.PlatformTypeWeiboZone.getValue(), true, "OK");
				
				break;
				
			case 1:
				
				YeahShareAgency.getInstance().getCallbackHandler().userShareSucceed(SharePlatformType.PlatformTypeWeiboZone.getValue(), false, respose.b + ":" + respose.c);
				
				break;
				
			case 2:
				
				YeahShareAgency.getInstance().getCallbackHandler().userShareSucceed(SharePlatformType.PlatformTypeWeiboZone.getValue(), false, respose.b + ":" + respose.c);
				
				break;
				
			default:

				YeahShareAgency.getInstance().getCallbackHandler().userShareSucceed(SharePlatformType.PlatformTypeWeiboZone.getValue(), false, "Unkown");

				break;
			}
		}
	}
}
