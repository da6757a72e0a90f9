/*
 * Stand-in for the engine's hand-over to Lua. The Lua VM is not part of this project: each call
 * is written to logcat (tag "Lua") as "<function id>|<string>", where a test or a person reads it.
 */
package com.unity3d.player;

import android.util.Log;

public class ReflectionHelper {
    public static void nativeCallLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i("Lua", luaFunctionId + "|" + value);
    }
}
