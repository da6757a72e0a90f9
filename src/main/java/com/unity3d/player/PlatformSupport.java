/*
 * Each support object is built only when the running API level reaches its version and is
 * otherwise null. A caller must therefore test the matching boolean, or the field, before use.
 */
package com.unity3d.player;

import android.os.Build;

/**
 * Picks the support classes by the running SDK level.
 */
class PlatformSupport
{
  static final boolean HONEYCOMB_SUPPORT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
  static final boolean HONEYCOMB_MR1_SUPPORT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
  static final IHoneycombSupport HONEYCOMB = HONEYCOMB_SUPPORT ? new HoneycombSupport() : null;
  static final HoneycombMR1Support HONEYCOMB_MR1 = HONEYCOMB_MR1_SUPPORT ? new HoneycombMR1Support() : null;
}
