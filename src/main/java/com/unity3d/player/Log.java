package com.unity3d.player;

/**
 * Engine messages go to logcat under the tag "Unity".
 */
class Log
{
  static void Log(int priority, String msg)
  {
    android.util.Log.println(priority, "Unity", msg);
  }
}
