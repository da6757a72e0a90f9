/*
 * Holds share content and six Boolean flags for hiding share targets. checkParam first fills a
 * blank imgUrl with a fixed path under external storage named after the app's package. It then
 * requires imgType, shareTitle, shareContent, shareUrl and shareType to be non-blank. The six
 * flags are not checked, so null flags pass.
 */
package com.belberio.yeahsdk.param;

import android.os.Environment;

import com.belberio.yeahsdk.YeahSDK;
import com.belberio.yeahsdk.itools.YeahLog;

public class ShareParam {
	/**
	 * 是否隐藏微信好友分享
	 */
	public Boolean isHideWechatFriend;
	/**
	 * 是否隐藏微信朋友圈分享
	 */
	public Boolean isHideWechatZone;
	/**
	 * 是否隐藏QQ好友分享
	 */
	public Boolean isHideQQFriend;
	/**
	 * 是否隐藏QQ空间分享
	 */
	public Boolean isHideQQZone;
	/**
	 * 是否隐藏微博好友分享
	 */
	public Boolean isHideWeiboFriend;
	/**
	 * 是否隐藏微博朋友圈分享
	 */
	public Boolean isHideWeiboZone;
	/**
	 * 图片的url，为空时使用默认的本地路径
	 */
	public String imgUrl;
	/**
	 * 必传,图片类型
	 */
	public String imgType;
	/**
	 * 必传,分享的标题
	 */
	public String shareTitle;
	/**
	 * 必传,分享的内容
	 */
	public String shareContent;
	/**
	 * 必传,分享的链接
	 */
	public String shareUrl;
	/**
	 * 必传,分享方式
	 */
	public String shareType;

	public boolean checkParam() {
		boolean isTrue = true;

		if(isNullOrEmpty(imgUrl)) {
			// YeahSDK.getActivity() must return a context here. For package a.b, the path becomes
			// the external storage root followed by /a.b/qq_share_img.png.
			imgUrl = Environment.getExternalStorageDirectory().getPath() + "/" + YeahSDK.getActivity().getPackageName() + "/" + "qq_share_img.png";
		}

		if(isNullOrEmpty(imgType) || isNullOrEmpty(shareTitle) || isNullOrEmpty(shareContent) || isNullOrEmpty(shareUrl) || isNullOrEmpty(shareType)) {
			isTrue = false;
			YeahLog.e("ShareParam参数不能有null或者为空字符串");
		}

		return isTrue;
	}

	public boolean isNullOrEmpty(String key){
		return key == null || "".equals(key.trim());
	}

	public boolean isNullByBoolean(Boolean key) {
		return key == null;
	}
}
