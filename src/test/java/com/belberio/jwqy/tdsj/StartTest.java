package com.belberio.jwqy.tdsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.belberio.plugin.Sdk;
import com.belberio.yeahsdk.YeahSDK;
import com.belberio.yeahsdk.agency.YeahUserAgency;
import com.belberio.yeahsdk.param.PlatParam;
import com.tencent.android.tpush.XGPushConfig;

import gateway.PlatformGateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The game starts. Run alone, it is the app's start here (README). */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends GameTestSupport {
    @Test
    public void startsWithSettingsPushAndLandscape() throws Exception {
        assertEquals(activity, Sdk.getContext());
        assertNotNull(XGPushConfig.getToken(activity));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(activity.getSharedPreferences("tpush", Context.MODE_PRIVATE).getBoolean("activity_started", false));
        drainGLThread();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());

        // The settings' gateway and app id are in force: the gateway grants a token and answers.
        YeahUserAgency.getInstance().submitStartData();
        waitFor("phone_connect", () -> logged("submitStartData 200|success"));

        // A gateway that no longer knows the token: it is renewed, and a refusal reaches the caller.
        gateway.stop();
        gateway = PlatformGateway.fromSettings(PlatformGateway.SETTINGS);
        gateway.start();
        register("olga", "pw");
        assertFalse(loginWorks("olga", "wrong"));
    }

    @Test
    public void wrongAppSecretIsRefusedWithTheGatewaysMessage() {
        // An activity without the settings file (no assets) sets nothing and doesn't crash.
        YeahSDK.setAppInfo(new Activity(), null);
        Sdk.setCallback(5);
        PlatParam param = YeahSDK.getPlatParam();
        param.appSecret = "not-the-secret";
        YeahSDK.setAppInfo(activity, param);
        Sdk.login();
        click("imgLoginGuest");
        waitForToast("签名错误");
        assertFalse(lua().toString().contains("LOGIN"));
    }

    static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (message.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }
}
