/*
 * Hands a generic motion event, unchanged, to the given view's own dispatch.
 */
package com.unity3d.player;

import android.view.MotionEvent;
import android.view.View;

class HoneycombMR1Support
{
  public void dispatchGenericMotionEvent(View view, MotionEvent event)
  {
    view.dispatchGenericMotionEvent(event);
  }
}
