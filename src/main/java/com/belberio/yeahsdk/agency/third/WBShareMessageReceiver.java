/*
 * Shows a toast on the host activity that describes a share result read from broadcast extras.
 * resultCode 0, 1 and 2 map to success, failure and cancel, and actionCode 0 or 1 maps to
 * returning to the app or staying in Weibo. The two strings are joined; for example, result 0 with
 * action 0 shows "成功返回app".
 */
package com.belberio.yeahsdk.agency.third;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.belberio.yeahsdk.YeahSDK;

/**
 * 分享接收器
 */
public class WBShareMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			
			// The default of -1 matches no case, so a missing code leaves its part of the text
			// empty.
			int resultCode = bundle.getInt("resultCode", -1);
			int actionCode = bundle.getInt("actionCode", -1);
			
			String resultStr = "";
			String actionStr = "";
			
			switch(resultCode) {
			
			case 2:
				
				resultStr = "取消";
				
				break;
				
			case 1:
				
				resultStr = "失败";
				
				break;
				
			case 0:
				
				resultStr = "成功";
				
				break;
				
			}
			
			switch(actionCode) {
			
			case 0:
				
				actionStr = "返回app";
				
				break;
				
			case 1:
				
				actionStr = "留在微博";
				
				break;
				
			}
			
			Toast.makeText(YeahSDK.getActivity(), resultStr + actionStr, Toast.LENGTH_SHORT).show();
			
		} else {
			
			// With no extras at all, a fixed failure message is shown.
			Toast.makeText(YeahSDK.getActivity(), "分享失败", Toast.LENGTH_SHORT).show();
		}
	}

}
