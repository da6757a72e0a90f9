/*
 * Keeps the SDK's configuration and third-party client handles as static state shared across the
 * process. setAppInfo should run first because it stores the Activity that setWeiboInfo,
 * setQqInfo, the lazy client getters and both asset-reading parameter loaders depend on;
 * setThirdInfo then stores the WeChat, Weibo and QQ credentials. When either setter receives null
 * it falls back to yeahconfig.properties in the app's assets. The WeChat and Weibo clients are
 * built on first request and cached, onActivityResult routes results to the Weibo client or to QQ
 * listeners, and onDestroy releases the share receiver and the QQ instance.
 */
package com.belberio.yeahsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.widget.Toast;

import com.sina.weibo.sdk.a.a.a;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.belberio.yeahsdk.agency.third.WBShareMessageReceiver;
import com.belberio.yeahsdk.itools.YeahLog;
import com.belberio.yeahsdk.param.PlatParam;
import com.belberio.yeahsdk.param.ThirdParam;
import com.belberio.yeahsdk.share.ShareImgType;
import com.belberio.yeahsdk.share.SharePlatformType;

import java.io.InputStream;
import java.util.Properties;

public class YeahSDK {
    public static final String YEAH_TAG = "YeahSDK";

    ///////////////////////////////////////////////////////////////
    /**
     * 接口类型
     */
    public static String GATEWAY_CN_CENTER = "http://games.gateway.example/";


    ///////////////////////////////////////////////////////////////
    /**
     * 第三方类型
     */
    public static String THIRD_PARTY_WECHAT = "wechat";
    public static String THIRD_PARTY_WEIBO = "weibo";

    public static String THIRD_PARTY_ALIPAY = "alipay";
    public static String THIRD_PARTY_UNIONPAY = "unionpay";
    public static String THIRD_PARTY_TENPAY = "tenpay";
    public static String THIRD_PARTY_YEEPAY = "yeepay";
    public static String THIRD_PARTY_YEEPAY_CARD = "yeepay_card";
    public static String THIRD_PARTY_YCOIN = "yb";

    public static String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
    public static String WECHAT_PACKAGE = "com.tencent.mm";

    ///////////////////////////////////////////////////////////////
    /** 登录渠道可见开关 */
    private static boolean _loginWechatVisible = false;
    private static boolean _loginWeiboVisible = false;

    ///////////////////////////////////////////////////////////////
    /** 微博登录参数 */
    public static String WEIBO_REDIRECT_URI = "https://api.weibo.com2/oauth2/default.html";
    /**
     * onActivityResult compares incoming request codes with this value, and only while a Weibo
     * auth client exists, before it checks the QQ codes.
     */
    protected static int WEIBO_REQUEST_CODE = 32973;
    /**
     * Comma-separated permission list, joined into one string at compile time.
     */
    public static String WEIBO_SCOPE = ""
            + "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";

    /**分享回调广播接收器*/
    private static WBShareMessageReceiver _shareMessageReceiver = null;


    ////////////////////////////////////////////////////////////////
    /**  SDK 版本信息 */
    private static String SDK_VERSION = "11";
    private static String SDK_VERSION_NAME = "YEAH_11_0";
    /**
     * Set by setAppInfo; the receiver registration, QQ instance creation, toasts, client factories
     * and asset loading all read it.
     */
    private static Activity _activity;

    ////////////////////////////////////////////////////////////////
    /**  平台参数 */
    private static String _appId;
    private static String _appSecret;
    private static String _platform;
    private static String _channel;
    private static String _gateway;

    ////////////////////////////////////////////////////////////////
    /**  微信参数 */
    private static String _wechatAppId;
    private static String _wechatAppSecret;
    private static IWXAPI _wechatAPI;

    ////////////////////////////////////////////////////////////////
    /**  微博参数 */
    private static String _weiboAppId;
    private static String _weiboAppSecret;
    /**
     * Built lazily by getWeiboAPI; while it is null onActivityResult skips the Weibo branch.
     */
    private static a _weiboAPI;

    ////////////////////////////////////////////////////////////////
    /**  QQ参数 */
    private static String _qqAppId;
    private static String _qqAppSecret;
    private static String _qqInstallChannel = "defaultchannel";
    /**
     * Created by setQqInfo and released in onDestroy.
     */
    public static Tencent mTencent;

    ////////////////////////////////////////////////////////////////
    /**  微博分享参数 */
    private static IWeiboShareAPI _weiboShareAPI;

    /**
     * Either supplied through setDeviceId or computed once on the first getDeviceId call.
     */
    private static String _deviceId;

    /**
     * Holds the isHideYeahLogo value exactly as passed to setYWDisplayValue.
     */
    public static Boolean ywDisplay = false;

    public static String serviceDes = "";



    //
    // SDK初始化配置
    //

    /**
     * SDK初始化
     */
    public static void setAppInfo(Activity act, PlatParam param) {
        // Stored before any check so getPlatParam can reach the assets; it stays set even when
        // validation below rejects the parameters.
        _activity = act;
        if (param == null) {
            param = getPlatParam();
        }
        // Without readable settings nothing is assigned, as when the check below fails.
        if (param == null) {
            return;
        }

        // The secret is masked with asterisks so only the non-secret fields reach the log.
        String s = param.appId + "|" + "******" + "|" + param.channelId + "|" + param.gateWay + "|" + param.payViewContactDes + "|" + param.platId + "|" + param.isHideYeahLogo;
        YeahLog.i(s);
        // On a failed check the previously stored app id, secret, platform, channel and gateway
        // remain unchanged.
        if (param.checkParam() == false) {
            return;
        }


        _appId = param.appId;
        _appSecret = param.appSecret;
        _platform = param.platId;
        _channel = param.channelId;

        setYWDisplayValue(param.isHideYeahLogo);

        setServiceDes(param.payViewContactDes);

        // 网关地址统一以 "/" 结尾
        String str = param.gateWay.trim();
        if (str.endsWith("/")) {
            _gateway = str;
        } else {
            _gateway = (str + "/");
        }

    }


    /**
     * 第三方初始化
     */
    public static void setThirdInfo(ThirdParam param) {
        // Loading from assets goes through the stored Activity, so setAppInfo has to have run
        // first.
        if (param == null) {
            param = getThirdParam();
        }

        // Each secret is masked; only the three app ids appear in the log.
        String str = param.wechatAppId + "|" + "******" + "|" + param.weiboAppId + "|" + "******" + "|" + param.qqAppId + "|" + "******";
        YeahLog.i(str);
        if (!param.checkParam()) {
            return;
        }


        // Both setWeiboInfo and setQqInfo use the Activity stored by setAppInfo.
        setWechatInfo(param.wechatAppId, param.wechatSecret);
        setWeiboInfo(param.weiboAppId, param.weiboSecret);
        setQqInfo(param.qqAppId, param.qqSecret);

    }

    /**
     * 微信参数初始化
     */
    public static void setWechatInfo(String appId, String appSecret) {
        _wechatAppId = appId;
        _wechatAppSecret = appSecret;
    }

    /**
     * 微博参数初始化
     */
    public static void setWeiboInfo(String appId, String appSecret) {
        _weiboAppId = appId;
        _weiboAppSecret = appSecret;
        // The receiver listens for the "extend_third_share_result" action; onDestroy unregisters
        // whichever instance this field holds at that time.
        _shareMessageReceiver = new WBShareMessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("extend_third_share_result");
        YeahSDK.getActivity().registerReceiver( _shareMessageReceiver, filter );
    }

    /**
     * QQ参数初始化
     */
    public static void setQqInfo(String appId, String appSecret) {
        _qqAppId = appId;
        _qqAppSecret = appSecret;

        // The instance is built from the QQ app id and the stored Activity, and onDestroy releases
        // it.
        mTencent = Tencent.createInstance(_qqAppId, _activity);
    }

    public static String getQqAppId() {
        return _qqAppId;
    }

    /**
     * 设置设备UDID
     */
    public static void setDeviceId(String deviceId){
        _deviceId = deviceId;
    }



    //
    // SDK数据接口
    //

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static Activity getActivity() {
        return _activity;
    }

    protected static String getAppId() {
        return _appId;
    }

    protected static String getAppSecret() {
        return _appSecret;
    }

    protected static String getPlatform() {
        return _platform;
    }

    protected static String getChannel() {
        return _channel;
    }

    protected static String getGateway() {
        return _gateway;
    }

    protected static String getDeviceId() {
        // 设备号
        if (_deviceId == null) {
            _deviceId = AccountHelper.getDeviceId(_activity);
        }
        return _deviceId;
    }

    protected static String getWechatAppId() {
        return _wechatAppId;
    }

    protected static String getWechatAppSecret() {
        return _wechatAppSecret;
    }

    protected static String getWeiboAppId() {
        return _weiboAppId;
    }

    protected static String getWeiboAppSecret() {
        return _weiboAppSecret;
    }

    /**
     * Synchronized so concurrent first calls build one client. With no WeChat app id it shows a
     * toast and returns null; otherwise registerApp runs once, at creation, and later id changes
     * do not rebuild the cached client.
     */
    public synchronized static IWXAPI getWechatAPI() {
        if (_wechatAppId == null) {
            Toast.makeText(_activity, "请初始化微信SDK", Toast.LENGTH_SHORT).show();
            return null;
        }

        if (_wechatAPI == null) {
            _wechatAPI = WXAPIFactory.createWXAPI(_activity, _wechatAppId);
            _wechatAPI.registerApp(_wechatAppId);
        }

        return _wechatAPI;
    }

    /**
     * Same lazy, synchronized pattern as getWechatAPI: a toast and null without a Weibo app id,
     * otherwise one cached client built with WEIBO_REDIRECT_URI.
     */
    protected synchronized static a getWeiboAPI() {
        if(_weiboAppId == null) {
            Toast.makeText(_activity, "请初始化微博SDK", Toast.LENGTH_SHORT).show();
            return null;
        }

        if (_weiboAPI == null) {
            _weiboAPI = new a(_activity, new com.sina.weibo.sdk.a.a_2(_activity,
                    _weiboAppId, WEIBO_REDIRECT_URI, ""));
        }

        return _weiboAPI;
    }

    /**
     * Built once per process from the Weibo app id; later calls return the cached instance.
     */
    public synchronized static IWeiboShareAPI getWeiboShareAPI() {
        if(_weiboAppId == null) {
            Toast.makeText(_activity, "请初始化微博SDK", Toast.LENGTH_SHORT).show();
            return null;
        }

        if ( _weiboShareAPI == null ) {

            _weiboShareAPI = WeiboShareSDK.createWeiboAPI( _activity, _weiboAppId );
            _weiboShareAPI.d();
        }

        return _weiboShareAPI;
    }

    //
    // SDK生命周期
    //

    public static boolean handleIntent(Intent intent) {

        return false;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Weibo check comes first; when no Weibo auth client exists, a result carrying its
        // code matches none of the QQ codes and is dropped.
        if (_weiboAPI != null && requestCode == WEIBO_REQUEST_CODE) {
            _weiboAPI.a(requestCode, resultCode, data);
        }
        // QQ好友分享回调
        else if (requestCode == 10103) {
            // Listeners come from YeahUserManager, so it must have prepared them before a QQ share
            // returns.
            Tencent.onActivityResultData(requestCode, resultCode, data, YeahUserManager.getInstance().getQqFriendListener());
        }
        // QQ空间分享回调
        else if (requestCode == 10104){
            Tencent.onActivityResultData(requestCode, resultCode, data, YeahUserManager.getInstance().getQqZoneListener());
        }
    }

    public static void onDestroy() {
        if ( _shareMessageReceiver != null ) {

            // Android's unregisterReceiver throws if the receiver is not registered, and a null
            // Activity throws too; either failure is only logged so the QQ cleanup below still
            // runs.
            try {

                getActivity().unregisterReceiver(_shareMessageReceiver);

            } catch (Exception e) {

                YeahLog.i("onDestroy_shearMessageReceiver:" + e.getMessage());
            }

        }

        if (mTencent != null) {
            mTencent.a();
        }

    }

    //
    // SDK登录
    //

    /**
     * 登录渠道可见
     */
    public static boolean isLoginWechatVisible() {
        return _loginWechatVisible;
    }

    public static boolean isLoginWeiboVisible() {
        return _loginWeiboVisible;
    }

    /**
     * Linear scan matching type against each constant's getValue(); unknown strings give
     * PlatformTypeNull, and a null type throws because equals is called on it.
     */
    public static SharePlatformType getSharePlatformType( String type ) {

        for ( SharePlatformType obj : SharePlatformType.values() ) {

            if ( type.equals(obj.getValue()) ) {
                return obj;
            }

        }

        return SharePlatformType.PlatformTypeNull;

    }


    /**
     * Same matching as getSharePlatformType, with ShareImgType_Null as the fallback.
     */
    public static ShareImgType getShareImgType( String type ) {

        for (ShareImgType obj : ShareImgType.values()) {

            if (type.equals(obj.getValue())) {
                return obj;
            }

        }

        return ShareImgType.ShareImgType_Null;
    }


    public static void setYWDisplayValue(Boolean isHideYeahLogo) {

        ywDisplay = isHideYeahLogo;

    }

    public static Boolean getYWDisplayValue() {

        return ywDisplay;

    }


    public static void setServiceDes(String des) {
        serviceDes = des;
    }

    /**
     * 获取SDK version name
     */
    public static String getSDKVersionName(){
        return SDK_VERSION_NAME;
    }

    /**
     * A missing asset is only logged in the first catch, leaving prop empty; then
     * getProperty("gateWay") returns null, the equals call throws, and the second catch returns
     * null.
     */
    public static PlatParam getPlatParam(){
        final String filename = "yeahconfig.properties";

        Properties prop = new Properties();
        try {
            Resources res = _activity.getResources();
            AssetManager am = res.getAssets();
            InputStream inputstream = am.open(filename);
            prop.load(inputstream);

            inputstream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            PlatParam param = new PlatParam();
            param.appId = prop.getProperty("appId");
            param.appSecret = prop.getProperty("appSecret");
            param.platId = prop.getProperty("platId");
            param.channelId = prop.getProperty("channelId");
            // The literal text "null" in the file becomes a real null gateway.
            param.gateWay = (prop.getProperty("gateWay").equals("null") ? null : prop.getProperty("gateWay"));
            // This contact text is fixed in code and not read from the file.
            param.payViewContactDes = "客服qq: 123456789";
            // Case-sensitive: "true" hides the logo, while "True" or "1" give false; a missing key
            // throws and yields null.
            param.isHideYeahLogo = prop.getProperty("isHideYeahLogo").equals("true");
            return param;
        } catch (Exception e) {
            YeahLog.d("没配置: " + filename);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the same asset as getPlatParam, but no value is dereferenced here, so missing keys
     * just leave the matching fields null.
     */
    public static ThirdParam getThirdParam(){
        final String filename = "yeahconfig.properties";

        Properties prop = new Properties();
        try {
            Resources res = _activity.getResources();
            AssetManager am = res.getAssets();
            InputStream inputstream = am.open(filename);
            prop.load(inputstream);

            inputstream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ThirdParam param = new ThirdParam();
            param.wechatAppId = prop.getProperty("wechatAppId");
            param.wechatSecret = prop.getProperty("wechatSecret");
            param.qqAppId = prop.getProperty("qqAppId");
            param.qqSecret = prop.getProperty("qqSecret");
            param.weiboAppId = prop.getProperty("weiboAppId");
            param.weiboSecret = prop.getProperty("weiboSecret");
            // Only the WeChat app id is logged; the secrets are not.
            YeahLog.d(prop.getProperty("wechatAppId"));
            return param;
        } catch (Exception e) {
            YeahLog.d("没配置: " + filename);
            e.printStackTrace();
            return null;
        }
    }
}
