/*
 * Decides whether the Unity player may start: a static flag records loaded native libraries for
 * all instances, and per-instance focus, pause and running flags complete the check in canStart.
 */
package com.unity3d.player;

class UnityPlayerState
{
    private static boolean mLibrariesLoaded = false;

    private boolean mHasFocus = false;
    private boolean mIsRunning = false;
    private boolean mPaused = true;

    static void setLibrariesLoaded() {
        mLibrariesLoaded = true;
    }

    static void setLibrariesUnloaded() {
        mLibrariesLoaded = false;
    }

    static boolean librariesHasBeenLoaded() {
        return mLibrariesLoaded;
    }

    void setFocus( boolean hasFocus ) {
        mHasFocus = hasFocus;
    }

    void setPaused( boolean paused ) {
        mPaused = paused;
    }
    boolean isPaused() { return mPaused; }

    void setIsRunning( boolean isRunning ) { mIsRunning = isRunning; }

    boolean canStart() {
        // Since mPaused starts true, canStart stays false until setPaused(false); with libraries
        // loaded, focus gained and not running, it returns true.
        return mLibrariesLoaded && mHasFocus && !mPaused && !mIsRunning;
    }
    boolean isRunning() { return mIsRunning; }
}
