/*
 * Static bridge between the Lua game layer and the YeahSDK login, pay and share agencies, plus XG
 * push and local notifications. initSdk must run first: it stores the activity in _context, which
 * nearly every other method dereferences, and it installs the login and pay handlers. setCallback
 * stores the Lua function id that login, logout and push-id messages go to as pipe-delimited
 * strings such as "LOGIN|<sessionId>|<userName>". Share results go instead to the id passed into
 * share. Dialog work is posted with runOnUiThread and Lua calls with runOnGLThread, while the on*
 * hooks forward activity lifecycle events to XG push and YeahSDK.
 */
package com.belberio.plugin;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.unity3d.player.ReflectionHelper;
import com.unity3d.player.UnityPlayerNativeActivity;
import com.belberio.jwqy.tdsj.LocalNotificationManager;
import com.belberio.yeahsdk.YeahSDK;
import com.belberio.yeahsdk.agency.YeahPayAgency;
import com.belberio.yeahsdk.agency.YeahShareAgency;
import com.belberio.yeahsdk.agency.YeahUserAgency;
import com.belberio.yeahsdk.handler.PayAgencyCallbackHandler;
import com.belberio.yeahsdk.handler.ShareAgencyCallbackHandler;
import com.belberio.yeahsdk.handler.ShouldUsePayCenterCallbackHandler;
import com.belberio.yeahsdk.handler.UserAgencyCallbackHandler;
import com.belberio.yeahsdk.itools.YeahLog;
import com.belberio.yeahsdk.param.LoginParam;
import com.belberio.yeahsdk.param.PayParam;
import com.belberio.yeahsdk.param.ShareParam;
import com.belberio.yeahsdk.param.ThirdParam;

public class Sdk {
    /**
     * Lua function id for share results; each share call overwrites it, so a still-pending earlier
     * share reports to the newest id.
     */
    private static int _shareCallback = 0;
    /**
     * Lua function id for login, logout and push messages; stays 0 until setCallback runs, so
     * events before that are sent to id 0.
     */
    private static int _luaCallback = 0;
    /**
     * Null until initSdk; methods that dereference it throw NullPointerException if called
     * earlier.
     */
    private static UnityPlayerNativeActivity _context = null;

    /**
     * Applied to the SDK only inside setCallback, so setYWSDKLogoShow must be called before
     * setCallback for a change to reach the SDK.
     */
    private static boolean isHide = true;

    public static void loadLibrary() {

    }

    /**
     * Always returns true; registration outcomes are only logged, never reported to the caller.
     */
    public static boolean initSdk(UnityPlayerNativeActivity context) {

        _context = context;

        //yeahSDK
        YeahSDK.setAppInfo(_context, null);

        // WeChat, QQ and Weibo credentials are given to the SDK before any agency dialog is
        // opened.
        ThirdParam thirdParam = new ThirdParam();
        thirdParam.wechatAppId = "YOUR_WECHAT_APP_ID";
        thirdParam.wechatSecret = "YOUR_WECHAT_SECRET";
        thirdParam.qqAppId = "YOUR_QQ_APP_ID";
        thirdParam.qqSecret = "YOUR_QQ_SECRET";
        thirdParam.weiboAppId = "YOUR_WEIBO_APP_ID";
        thirdParam.weiboSecret = "YOUR_WEIBO_SECRET";
        YeahSDK.setThirdInfo(thirdParam);

        //yeahSDK
        YeahUserAgency.getInstance().setCallbackHandler(new UserAgencyCallbackHandler() {
            @Override
            public void userLoginSucceed(int userId, String userName, String sessionId, int loginType) {
                // userId and loginType are dropped; Lua receives only the session id and user
                // name.
                _context.runOnGLThread(new Runnable() {
                    public void run() {
                        ReflectionHelper.nativeCallLuaFunctionWithString(_luaCallback,
                                "LOGIN|" + sessionId + "|" + userName);
                    }
                });
            }

            @Override
            public void userRegister(boolean isSuc) {
                Log.d("yeahsdk22", "userRegister: " + isSuc);
            }

            @Override
            public boolean shouldSwitchUser() {
                // Lua is told "LOGOUT", and returning true lets the SDK go on with the user
                // switch.
                _context.runOnGLThread(new Runnable() {
                    public void run() {
                        ReflectionHelper.nativeCallLuaFunctionWithString(_luaCallback,
                                "LOGOUT");
                    }
                });
                return true;
            }
        });

        //yeahSDK
        YeahPayAgency.getInstance().setCallbackHandler(new PayAgencyCallbackHandler() {
            // The pay outcome is not forwarded to Lua.
            @Override
            public void transcationFinished(boolean succeed) {
            }
        });

        // Push is unregistered and then registered again on each init; both results only reach the
        // log.
        XGPushConfig.enableDebug(_context, true);
        YeahLog.i("unregisterPush");
        XGPushManager.unregisterPush(_context);

        // 信鸽注册
        XGPushManager.registerPush(_context, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.d("TPush", "注册成功，设备token为：" + data);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });



        XGPushConfig.getToken(_context);

        return true;
    }

    public static UnityPlayerNativeActivity getContext() {
        return _context;
    }

    /**
     * Reads an application meta-data entry from the manifest as a string; returns null when the
     * package lookup throws NameNotFoundException.
     */
    public static String getApiInfor(String sKey) {
        String apiInfro = null;
        ApplicationInfo appInfo;
        try {
            appInfo = _context.getPackageManager()
                    .getApplicationInfo(_context.getPackageName(),
                            PackageManager.GET_META_DATA);
            apiInfro = appInfo.metaData.get(sKey).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return apiInfro;
    }

    public static void setYWSDKLogoShow(int is_show) {
        // Zero or any negative value hides the logo, while any positive value such as 1 shows it.
        if (is_show <= 0) {
            isHide = true;
        } else {
            isHide = false;
        }

    }

    public static String getSupportList() {
        // Pipe-separated feature names, matching the public methods login, pay, UserCenter and
        // share.
        return "login|pay|UserCenter|share";
    }

    /**
     * index picks the share target: 1 qqFriend, 2 wechatFriend, 3 qqZone, 4 wechatZone; any other
     * value leaves shareType as the empty string.
     */
    public static void share(int index, String imgType, String url, String image_url, int callback) {
        _shareCallback = callback;
        final String imgUrl = image_url;
        final String share_url = url;
        _context.runOnUiThread(new Runnable() {
            public void run() {
                String type_Str = "";
                switch (index) {
                    case 1:
                        type_Str = "qqFriend";
                        break;
                    case 2:
                        type_Str = "wechatFriend";
                        break;
                    case 3:
                        type_Str = "qqZone";
                        break;
                    case 4:
                        type_Str = "wechatZone";
                        break;
                    default:
                        break;
                }
                ShareParam shareParam = new ShareParam();
                shareParam.imgUrl = imgUrl;
                shareParam.imgType = imgType;
                // Title and content are fixed to "0", so only the image and URL come from the
                // caller.
                shareParam.shareTitle = "0";
                shareParam.shareContent = "0";
                shareParam.shareUrl = share_url;
                shareParam.shareType = type_Str;
                // All hide flags are false, so the share dialog lists every platform.
                shareParam.isHideWechatFriend = false;
                shareParam.isHideWechatZone = false;
                shareParam.isHideQQFriend = false;
                shareParam.isHideQQZone = false;
                shareParam.isHideWeiboZone = false;
                shareParam.isHideWeiboFriend = false;
                YeahShareAgency.getInstance().showShareCenterDialog(shareParam);

                // The handler is installed right after the dialog opens and replaces any handler
                // set by an earlier share.
                YeahShareAgency.getInstance().setCallbackHandler(new ShareAgencyCallbackHandler() {
                    @Override
                    public void userShareSucceed(String shareType, Boolean isFinished, String result) {

                        YeahLog.i("share result: " + shareType + "|" + isFinished + "|" + result);
                        String s = String.valueOf(isFinished);
                        // Result format: "SHARE|qqFriend|true|<result>", on the GL thread as every Lua call.
                        _context.runOnGLThread(new Runnable() {
                            public void run() {
                                ReflectionHelper.nativeCallLuaFunctionWithString(_shareCallback, "SHARE|" + shareType + "|" + s + "|" + result);
                            }
                        });

                    }
                });
            }
        });
    }

    /**
     * Besides storing the id, it reapplies app info and pushes the current isHide value, so logo
     * changes take effect only through this call.
     */
    public static void setCallback(int nLuaCallback) {
        _luaCallback = nLuaCallback;
        YeahSDK.setAppInfo(_context, null);
        YeahSDK.setYWDisplayValue(isHide);
    }

    //显示登录窗口
    public static void login() {
        _context.runOnUiThread(new Runnable() {
            public void run() {

                LoginParam loginParam = new LoginParam();
                // Weibo and WeChat login are hidden, leaving the remaining login options in the
                // user center dialog.
                loginParam.isHideLoginWeibo = true;
                loginParam.isHideLoginWechat = true;
                YeahUserAgency.getInstance().showUserCenterDialog(loginParam);
            }
        });
    }

    public static void UserCenter() {
        _context.runOnUiThread(new Runnable() {
            public void run() {
                YeahUserAgency.getInstance().showUserDetailDialog();
            }
        });
    }

    /**
     * Posts an empty runnable, so logout has no effect on the SDK; showToolBar and enterPlatform
     * below behave the same way.
     */
    public static void logout() {
        _context.runOnUiThread(new Runnable() {
            public void run() {

            }
        });
    }

    public static void showToolBar() {
        _context.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    public static void enterPlatform() {
        _context.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Only roleID is used; the other arguments are logged nowhere and ignored.
     */
    public static void submitGameInfo(String roleID, String roleName, int roleLevel, String zoneID, String zoneName, int roleCrTime, int dataType) {
        final String gameRoleID = roleID;
        YeahLog.i("roleID="+roleID);

        // 角色信息上传到信鸽服务器
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YeahLog.i("submitGameInfo");
                // The role id serves both as the push account and as a push tag, so pushes can
                // target one role.
                XGPushManager.registerPush(_context, gameRoleID);
                XGPushManager.setTag(_context, gameRoleID);
            }
        });

        /* 将access_id回传给Lua */
        _context.runOnGLThread(new Runnable() {
            public void run() {
                Log.i("YEAH", "access_id======>" + getApiInfor("XG_V2_ACCESS_ID"));
                // Lua receives "PUSH_ACCESS_ID|<value>", where the value is the XG_V2_ACCESS_ID
                // meta-data entry, read a second time after the log line.
                ReflectionHelper.nativeCallLuaFunctionWithString(_luaCallback,
                        "PUSH_ACCESS_ID|" + getApiInfor("XG_V2_ACCESS_ID"));
            }
        });
    }

    /**
     * orderNum and sign are not passed to the SDK.
     */
    public static void pay(int price, int productID, String productName, String zoneID, String UIN, String roleID, String roleName, String orderNum, String sign) {


        _context.runOnUiThread(new Runnable() {
            public void run() {

                // The callback ignores userOrNot and always opens the pay center dialog.
                YeahPayAgency.getInstance().shouldUsePayCenter(new ShouldUsePayCenterCallbackHandler() {
                                                                   @Override
                                                                   public void callback(boolean userOrNot) {
                                                                       PayParam payParam = new PayParam();
                                                                       payParam.userName = UIN;
                                                                       payParam.serverId = zoneID;
                                                                       payParam.roleName = roleName;
                                                                       payParam.roleId = roleID;
                                                                       payParam.productName = productName;
                                                                       // productId is fixed to "0" and the caller's
                                                                       // productID travels in orderType instead.
                                                                       payParam.productId = "0";
                                                                       payParam.orderType = productID + "";
                                                                       // price is multiplied by 100 in int arithmetic, so 6
                                                                       // becomes "600"; values above 21474836 overflow int.
                                                                       payParam.price = (price * 100) + "";
                                                                       payParam.attach = "0";
                                                                       payParam.isHideAlipay = false;
                                                                       payParam.isHideWechat = false;
                                                                       payParam.isHideTenpay = false;
                                                                       payParam.isHideUnionpay = false;
                                                                       payParam.isHidePhone = false;
                                                                       payParam.isHideCard = false;
                                                                       YeahPayAgency.getInstance().showPayCenterDialog(payParam);
                                                                   }
                                                               }
                );


            }
        });
    }

    public static void exitGame() {
        _context.exitGame();
    }

    public static void onStart() {
    }

    public static void onPause() {
        Log.i("YEAH", "onPause 1");
        // Pausing the activity is reported to XG push as a stop.
        XGPushManager.onActivityStoped(_context);
    }

    public static void onResume() {
        YeahLog.i("onResume");
        // Forces sensor landscape on every resume unless that orientation is already requested.
        if (_context.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            _context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // The clicked-notification result is only logged.
        XGPushClickedResult click = XGPushManager.onActivityStarted(_context);
        Log.d("TPush", "onResumeXGPushClickedResult:" + click);
        // Resuming clears every pending local notification.
        LocalNotificationManager.removeAllNotifications();
    }

    public static void onStop() {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        YeahSDK.onActivityResult(requestCode,resultCode,data);
    }

    public static void onNewIntent(Intent intent) {
    }

    public static void onDestroy() {
        YeahSDK.onDestroy();
    }

    /**
     * All numeric arguments arrive as strings and are parsed with Integer.valueOf inside the UI
     * runnable; non-numeric text throws NumberFormatException there.
     */
    public static void pushNotification(String triggerAfterSecond, String title, String content, String isRepeat, String intervalSecond, String sound) {
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YeahLog.i(triggerAfterSecond + "|" + title + "|" + content + "|" + isRepeat + "|" + intervalSecond + "|" + sound);
                // Only isRepeat "1" repeats, so with "60", "1", "3600" the notice fires after 60 s
                // and then every 3600 s; any other isRepeat value fires once.
                LocalNotificationManager.addNotification(Integer.valueOf(triggerAfterSecond), title, content, isRepeat.equals("1"), Integer.valueOf(intervalSecond), sound);
            }
        });


    }
}
