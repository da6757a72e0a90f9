package com.belberio.jwqy.tdsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ActivityInfo;

import com.belberio.plugin.Sdk;
import com.tencent.android.tpush.XGPushConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: the game starts. Run alone, it is the app's start here (README). */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends GameTestSupport {
    @Test
    public void startsWithSettingsPushAndLandscape() throws Exception {
        assertEquals(activity, Sdk.getContext());
        assertNotNull(XGPushConfig.getToken(activity));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(activity.getSharedPreferences("tpush", Context.MODE_PRIVATE).getBoolean("activity_started", false));
    }
}
