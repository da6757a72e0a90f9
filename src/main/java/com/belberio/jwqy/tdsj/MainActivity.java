/*
 * Runs the game inside the engine's native activity and passes each lifecycle step, activity
 * result and new intent on to Sdk. Sdk is initialised with this activity in onCreate, and only
 * after the engine's own setup has run. Each later hook likewise lets the engine act first.
 */
package com.belberio.jwqy.tdsj;

import android.content.Intent;
import android.os.Bundle;

import com.belberio.plugin.Sdk;
import com.unity3d.player.UnityPlayerNativeActivity;

/**
 * The game's activity: the engine runs in UnityPlayerNativeActivity, and every lifecycle call is
 * handed to Sdk.
 */
public class MainActivity extends UnityPlayerNativeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Sdk.initSdk(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Sdk.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Sdk.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Sdk.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Sdk.onStop();
    }

    @Override
    protected void onDestroy() {
        // Here the order is reversed: Sdk is told before the engine tears down, while the activity
        // is still whole.
        Sdk.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Sdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Sdk.onNewIntent(intent);
    }
}
