/*
 * Stand-in for the game engine's native activity. The engine itself (its GL thread, renderer and
 * Lua VM) is not part of this project: this plain Activity lets the project's code run, with one
 * thread that stands for the engine's GL thread.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UnityPlayerNativeActivity extends Activity {
    private final ExecutorService glThread = Executors.newSingleThreadExecutor();

    /** Runs the runnable on the engine's GL thread, in the order queued. */
    public void runOnGLThread(Runnable runnable) {
        glThread.execute(runnable);
    }

    /** Leaves the game: the activity finishes. */
    public void exitGame() {
        finish();
    }
}
