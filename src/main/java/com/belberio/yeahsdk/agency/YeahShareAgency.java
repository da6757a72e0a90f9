/*
 * Turns a share request into either a share-center dialog or a direct share to one platform.
 * showShareCenterDialog gets the image from a local file path or by downloading a web URL, then
 * passes the bitmap to showShareCenterDialogByBitmap. That method writes the bitmap as a PNG under
 * external storage, hands the bitmap and params to YeahUserManager, and switches on the platform
 * type. The all-platforms type inflates a dialog whose icons each call YeahUserManager.shareTo,
 * and a single platform type calls shareTo at once. One lazily created instance holds the static
 * callback handler that the Weibo result activity reads back through getCallbackHandler.
 */
package com.belberio.yeahsdk.agency;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belberio.yeahsdk.AccountHelper;
import com.belberio.yeahsdk.R;
import com.belberio.yeahsdk.YeahSDK;
import com.belberio.yeahsdk.YeahUserManager;
import com.belberio.yeahsdk.handler.BitmapCallbackHandler;
import com.belberio.yeahsdk.handler.ShareAgencyCallbackHandler;
import com.belberio.yeahsdk.itools.YeahLog;
import com.belberio.yeahsdk.itools.BitmapDownloadTask;
import com.belberio.yeahsdk.param.ShareParam;
import com.belberio.yeahsdk.share.SharePlatformType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 分享代理
 */
public class YeahShareAgency {
	
	/**
	 * Created on the first getInstance call. The callback handler below is static as well, so one
	 * handler serves the whole process.
	 */
	static private YeahShareAgency _instance;
	static private ShareAgencyCallbackHandler _shareAgencyCallHandler;
	
	/**
	 * Folder named after the host activity's package. It is evaluated when the singleton is built,
	 * so YeahSDK.getActivity() must already return an activity by the first getInstance call.
	 */
	public final String _imgPath = Environment.getExternalStorageDirectory().getPath() + "/" + YeahSDK.getActivity().getPackageName();
	/**
	 * Appended to _imgPath to form the one file path, so every shared image is written over the
	 * same file.
	 */
	public final String _imgName = "/qq_share_img.png";
	
	private YeahShareAgency() {
		
	}
	
	/**
	 * Synchronized so that two threads making the first call at the same time cannot create two
	 * instances.
	 */
	static public synchronized YeahShareAgency getInstance() {
		
		if(_instance == null) {
			
			_instance = new YeahShareAgency();
			
		}
		
		return _instance;
		
	}
	
	/**
	 * 将分享图片保存到本地路径
	 */
	private void handleBitmapToPath(Bitmap bitmap) {
		
		//路径
		File folderFile = new File(_imgPath);
		// The mkdirs result is not checked; if the folder cannot be made, opening the stream below
		// fails and the method returns without writing.
		if(!folderFile.exists()) {
			
			boolean bCreateResult = folderFile.mkdirs();
			
		}
		
		File imgFile = new File(_imgPath + _imgName);
		
		try {
			
			// createNewFile returns false when the file already exists; FileOutputStream truncates
			// it in either case, so the previous image is replaced.
			boolean bCreateResult = imgFile.createNewFile();
			
		} catch (IOException e) {
			
			e.printStackTrace();
		}

		FileOutputStream fOut = null;

		try {
			
			fOut = new FileOutputStream(imgFile);
			
			// PNG is lossless, so the quality value of 100 has no effect; compress writes the
			// whole encoded image into the stream.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		}

		//文件无法打开时不再写入
		if(fOut == null)
			return;

		try {
			
			// Flush and close each have their own try, so a failed flush still lets close run.
			fOut.flush();
			
		} catch (IOException e) {
			
			e.printStackTrace();
		}

		try {
			
			fOut.close();
			
		} catch (IOException e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示分享中心
	 * @param bitmap
	 */
	public void showShareCenterDialogByBitmap(Bitmap bitmap, final ShareParam param) {
		
		//检测参数
		param.checkParam();
		
		//保存图片到本地
		handleBitmapToPath(bitmap);
		
		// Stored before the switch because every shareTo call below, including the dialog buttons,
		// passes only a platform type.
		YeahUserManager.getInstance().setShareData(bitmap, param);
		
		if(_shareAgencyCallHandler == null) {
			
		}
		
		/*
		 * 分享平台判断
		 * ---------------------
		 */
		switch(YeahSDK.getSharePlatformType(param.shareType)) {
		// All-platforms type: close any open dialog, inflate the share center, hide the rows the
		// caller flagged, and wire each icon to shareTo for its platform.
		case PlatformTypeAll:
			
			AccountHelper.closeDialog();
			
			View mainView = AccountHelper.inflateView(AccountHelper.getLayoutId("yw_layout_share_center"));
			
			ImageView closeImage = (ImageView)mainView.findViewById(AccountHelper.getViewId("imgShareClose"));
			ImageView wechatFriendImage = (ImageView)mainView.findViewById(AccountHelper.getViewId("imgShareWechatFriend"));
			ImageView wechatZoneImage = (ImageView)mainView.findViewById(AccountHelper.getViewId("imgShareWechatZone"));
			ImageView qqFriendImage = (ImageView)mainView.findViewById(AccountHelper.getViewId("imgShareQqFriend"));
			ImageView qqZoneImage = (ImageView)mainView.findViewById(AccountHelper.getViewId("imgShareQqZone"));
			ImageView weiboFriendImage = (ImageView)mainView.findViewById(AccountHelper.getViewId("imgShareWeiboFriend"));
			ImageView weiboZoneImage = (ImageView)mainView.findViewById(AccountHelper.getViewId("imgShareWeiboZone"));
			
			RelativeLayout wechatZoneLayoutView = (RelativeLayout)mainView.findViewById(AccountHelper.getViewId("wechatZoneLayout"));
			RelativeLayout qqZoneLayoutView = (RelativeLayout)mainView.findViewById(AccountHelper.getViewId("qqZoneLayout"));
			RelativeLayout weiboZoneLayoutView = (RelativeLayout)mainView.findViewById(AccountHelper.getViewId("weiboZoneLayout"));
			RelativeLayout wechatFriendLayoutView = (RelativeLayout)mainView.findViewById(AccountHelper.getViewId("wechatFriendLayout"));
			RelativeLayout qqFriendLayoutView = (RelativeLayout)mainView.findViewById(AccountHelper.getViewId("qqFriendLayout"));
			RelativeLayout weiboFriendLayoutView = (RelativeLayout)mainView.findViewById(AccountHelper.getViewId("weiboFriendLayout"));

			//隐藏一些
			if(param.isHideWechatZone)
				wechatZoneLayoutView.setVisibility(View.GONE);

			if(param.isHideQQZone)
				qqZoneLayoutView.setVisibility(View.GONE);

			if(param.isHideWeiboZone)
				weiboZoneLayoutView.setVisibility(View.GONE);

			if(param.isHideWechatFriend)
				wechatFriendLayoutView.setVisibility(View.GONE);

			if(param.isHideQQFriend)
				qqFriendLayoutView.setVisibility(View.GONE);

			if(param.isHideWeiboFriend)
				weiboFriendLayoutView.setVisibility(View.GONE);
			
		/***********微博好友分享始终隐藏************/
			weiboFriendLayoutView.setVisibility(View.GONE);

		//关闭分享框
		closeImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AccountHelper.popView();
			}
		});
			
			// A click only picks the platform; the image and text come from what setShareData
			// stored above.
			wechatFriendImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					YeahUserManager.getInstance().shareTo(SharePlatformType.PlatformTypeWeChatFriend);

				}
			});

			wechatZoneImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					YeahUserManager.getInstance().shareTo(SharePlatformType.PlatformTypeWeChatZone);
				}
			});

			qqFriendImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					YeahUserManager.getInstance().shareTo(SharePlatformType.PlatformTypeQqFriend);

				}
			});

			qqZoneImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					YeahUserManager.getInstance().shareTo(SharePlatformType.PlatformTypeQqZone);
				}
			});

			weiboFriendImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					YeahUserManager.getInstance().shareTo(SharePlatformType.PlatformTypeWeiboFriend);

				}
			});

			weiboZoneImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					YeahUserManager.getInstance().shareTo(SharePlatformType.PlatformTypeWeiboZone);
				}
			});
			
			break;
			
		case PlatformTypeWeChatFriend:
			
			YeahUserManager.getInstance().shareTo(SharePlatformType.PlatformTypeWeChatFriend);
			
			break;
			
		case PlatformTypeWeChatZone:
			
			YeahUserManager.getInstance().shareTo(SharePlatformType.PlatformTypeWeChatZone);
			
			break;
			
		case PlatformTypeQqFriend:
			
			YeahUserManager.getInstance().shareTo(SharePlatformType.PlatformTypeQqFriend);
			
			break;
			
		case PlatformTypeQqZone:
			
			YeahUserManager.getInstance().shareTo(SharePlatformType.PlatformTypeQqZone);
			
			break;
			
		// A null platform type is only logged, so nothing is shown or shared.
		case PlatformTypeNull:
			
			YeahLog.i("ShareAgency分享类型不存在");
			
			break;
			
		// Any other platform type, such as the Weibo ones, goes straight to shareTo unchanged.
		default:
			
			YeahUserManager.getInstance().shareTo(YeahSDK.getSharePlatformType(param.shareType));
			
			break;
		}
	}
	
	/**
	 * 显示分享中心
	 * @param param
	 */
	public void showShareCenterDialog(final ShareParam param) {
		
		//检测参数
		if(!param.checkParam())
			return;
		
		/*
		 * 分享图片类型
		 * ---------------------
		 */
		switch(YeahSDK.getShareImgType(param.imgType)) {
		case ShareImgType_LocalUrl:
			
			// Local path case: the file is checked and decoded on the calling thread before the
			// dialog opens.
			File imgFile =  new File(param.imgUrl);

			// A missing local file, or one that is not an image, is only logged. The call returns
			// without showing a dialog or making a callback.
			if(!imgFile.exists()) {
				
				Log.d("yeahsdk", "文件不存在: " + param.imgUrl);
				return;
			}
			
			// decodeFile returns null when the file cannot be decoded as an image.
			Bitmap localBitmap = BitmapFactory.decodeFile(param.imgUrl);
			if(localBitmap == null) {
				
				Log.d("yeahsdk", "文件不是图片: " + param.imgUrl);
				return;
			}
			
			showShareCenterDialogByBitmap(localBitmap, param);
			
			break;
			
		case ShareImgType_WebUrl:
			
			// The dialog opens from the task's callback, not from this method.
			BitmapDownloadTask task = new BitmapDownloadTask();
			task.callback = new BitmapCallbackHandler() {
				
				@Override
				public void onBitmap(Bitmap bitmap) {
					
					showShareCenterDialogByBitmap(bitmap, param);
				}
				
				// onBegin logs a download failure and shows the dialog with the bundled logo
				// drawable instead of a downloaded image.
				@Override
				public void onBegin() {
					
					YeahLog.i("ShareAgency分享的图片下载失败，分享图片设置成默认");
					
					showShareCenterDialogByBitmap(BitmapFactory.decodeResource(YeahSDK.getActivity().getResources(), R.drawable.yw_logo), param);
				}
			};

			// execute receives the web URL string itself, so reassigning imgUrl below does not
			// change what is downloaded.
			task.execute(param.imgUrl);
			// QQ and WeChat share a local file: the downloaded image is saved to this path.
			param.imgUrl = _imgPath + _imgName;
			
			break;
			
		// A null image type is only logged, so no dialog is shown and no share starts.
		case ShareImgType_Null:
			
			YeahLog.i("ShareAgency请输入分享图片类型");
			
			break;
			
		default:
			
			YeahLog.i("ShareAgency分享的图片类型不存在");
			
			break;
		}
	}
	
	/**
	 * 分享回调设置
	 */
	public void setCallbackHandler(ShareAgencyCallbackHandler callHandler) {
		
		// Stored in the static field, so this is the handler that the Weibo result activity later
		// fetches through getInstance.
		_shareAgencyCallHandler = callHandler;
	}
	
	public ShareAgencyCallbackHandler getCallbackHandler() {
		
		return _shareAgencyCallHandler;
	}
}
