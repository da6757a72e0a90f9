/*
 * Drives the Sdk entry points that the engine calls directly: the support list, the callback
 * handle, the logo flag, game info, pause and destroy, exit, Weibo share broadcasts, and the user
 * agency's profile transfer and data submission. Each test checks the effects through views,
 * "tpush" preferences, registered receivers, toasts, log lines and Lua messages. A handle set with
 * Sdk.setCallback comes back as the prefix of the Lua message, as in "12|LOGIN|", so each flow
 * looks for the number it set last. The activity, controller and helpers come from
 * GameTestSupport.
 */
package com.belberio.jwqy.tdsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.belberio.plugin.Sdk;
import com.belberio.yeahsdk.AccountHelper;
import com.belberio.yeahsdk.YeahSDK;
import com.belberio.yeahsdk.agency.YeahUserAgency;
import com.belberio.yeahsdk.param.UserParam;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engine's calls into Sdk that need no account screen. */
@RunWith(RobolectricTestRunner.class)
public class SdkBridgeTest extends GameTestSupport {
    @Test
    public void callbackHandleAndLogoFlag() {
        // The features come back as one pipe-separated string in a fixed order, so adding or
        // reordering a feature breaks this exact match.
        assertEquals("login|pay|UserCenter|share", Sdk.getSupportList());
        // Flag 1 makes the logo view appear on the login screen; closing the dialog lets the
        // flag-0 case be checked on the next login.
        Sdk.setYWSDKLogoShow(1);
        Sdk.setCallback(11);
        Sdk.login();
        waitForView("imgYWLogo");
        AccountHelper.closeDialog();

        Sdk.setYWSDKLogoShow(0);
        Sdk.setCallback(12);
        Sdk.login();
        // With flag 0 the logo stays in the layout as INVISIBLE rather than GONE, which is why
        // view() still finds it here.
        assertEquals(View.INVISIBLE, view("imgYWLogo").getVisibility());
        // Guest login needs no credentials, and its result reaches Lua with handle 12, the one set
        // just before, not 11.
        click("imgLoginGuest");
        waitFor("login", () -> lua().toString().contains("12|LOGIN|"));
    }

    @Test
    public void gameInfoBecomesThePushAccountAndTag() throws Exception {
        Sdk.setCallback(21);
        // The role id given first, "role42", becomes both the stored push account and one of the
        // push tags. The Lua line with handle 21 carries the push access id.
        Sdk.submitGameInfo("role42", "hero", 3, "z1", "zone", 0, 1);
        waitForLua("21|PUSH_ACCESS_ID|2100000000");
        SharedPreferences push = activity.getSharedPreferences("tpush", Context.MODE_PRIVATE);
        assertEquals("role42", push.getString("account", null));
        assertTrue(push.getStringSet("tags", null).contains("role42"));
    }

    @Test
    public void pauseDestroyAndExit() {
        controller.pause();
        // The default of true means this fails if the key is missing, so pause must write
        // activity_started as false, not just leave it unset.
        assertFalse(activity.getSharedPreferences("tpush", Context.MODE_PRIVATE).getBoolean("activity_started", true));
        Intent shareResult = new Intent("extend_third_share_result");
        // The Weibo share-result receiver is registered while the activity lives; after destroy
        // the same lookup must come back empty.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(shareResult).isEmpty());

        List<String> qqAnswers = new ArrayList<>();
        // After destroy, a QQ share request answers through the error overload of a, whose b field
        // is "released", rather than completing or cancelling.
        controller.stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(shareResult).isEmpty());
        Bundle share = new Bundle();
        share.putInt("req_type", 5);
        YeahSDK.mTencent.a(activity, share, new com.tencent.tauth.b() {
            public void a(Object response) {
                qqAnswers.add("complete");
            }

            public void a(com.tencent.tauth.d error) {
                qqAnswers.add(error.b);
            }

            public void a() {
                qqAnswers.add("cancel");
            }
        });
        assertEquals("[released]", qqAnswers.toString());
    }

    @Test
    public void exitGameFinishes() {
        Sdk.exitGame();
        // exitGame ends by finishing the host activity, which Robolectric reports through
        // isFinishing.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void weiboShareResultBroadcastToasts() {
        // resultCode 0 gives one toast and resultCode 2 with actionCode 1 another, while a
        // broadcast with no extras gives the failure toast. The main looper is idled after each
        // send so the receiver has run before toast() is read.
        activity.sendBroadcast(new Intent("extend_third_share_result").putExtra("resultCode", 0).putExtra("actionCode", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("成功返回app", toast());
        activity.sendBroadcast(new Intent("extend_third_share_result").putExtra("resultCode", 2).putExtra("actionCode", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("取消留在微博", toast());
        activity.sendBroadcast(new Intent("extend_third_share_result"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享失败", toast());
    }

    @Test
    public void transferredProfilesAndSubmittedData() {
        YeahUserAgency agency = YeahUserAgency.getInstance();
        // The third argument marks a guest: guest9 becomes the guest profile, and bob the first
        // entry of listProfiles(false).
        agency.transferUserInfo("guest9", "guest9", true);
        agency.transferUserInfo("bob", "secret", false);
        assertEquals("guest9", AccountHelper.getGuestProfile().get("account"));
        assertEquals("bob", AccountHelper.listProfiles(false).get(0).get("account"));

        UserParam user = new UserParam();
        // An empty UserParam is refused before any request is made, and the validation message is
        // written to the log.
        agency.submitUserData(user);
        assertTrue(StartTest.logged("UserParam参数不能有null或者为空字符串"));
        // With these eleven fields filled, the same call passes validation; waitFor then polls the
        // log until the gateway's 200 answer appears.
        user.userName = "bob";
        user.serverId = "1";
        user.roleId = "r1";
        user.roleName = "hero";
        user.roleLevel = "10";
        user.vipLevel = "0";
        user.power = "100";
        user.career = "mage";
        user.sex = "1";
        user.realm = "1";
        user.gold = "5";
        agency.submitUserData(user);
        waitFor("logingame", () -> StartTest.logged("submitUserData 200|success"));
    }
}
