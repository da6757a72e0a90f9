/*
 * Base for owners that need a SurfaceView the user does not see, such as a camera preview target.
 * create and destroy post to the UI thread of the Activity taken from SurfaceManager. create adds
 * the view as hidden and registers this object as its holder callback; destroy removes the view.
 * Subclasses must supply surfaceCreated and may override surfaceDestroyed. Null checks on the view
 * make a repeated create or destroy have no further effect.
 */
package com.unity3d.player;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

abstract class HiddenSurface
  implements SurfaceHolder.Callback
{
  /**
   * Read at construction, so SurfaceManager's context must already be an Activity; otherwise the
   * cast throws.
   */
  private final Activity mGuiThreadDispatcher = (Activity)SurfaceManager.SURFACE_MANAGER.getContext();
  private SurfaceView mHiddenSurface;
  private final int mSurfaceType;

  HiddenSurface(int surfaceType)
  {
    this.mSurfaceType = surfaceType;
  }

  public abstract void surfaceCreated(SurfaceHolder holder);

  public void surfaceDestroyed(SurfaceHolder holder)
  {
  }

  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
  }

  /**
   * Returns before the view exists, since creation is posted to the UI thread; surfaceCreated
   * fires later still.
   */
  void create()
  {
    this.mGuiThreadDispatcher.runOnUiThread(new Runnable()
    {
      public void run()
      {
        if (HiddenSurface.this.mHiddenSurface == null)
        {
          HiddenSurface.this.mHiddenSurface = new SurfaceView(SurfaceManager.SURFACE_MANAGER.getContext());
          HiddenSurface.this.mHiddenSurface.getHolder().setType(HiddenSurface.this.mSurfaceType);
          HiddenSurface.this.mHiddenSurface.getHolder().addCallback(HiddenSurface.this);
          SurfaceManager.SURFACE_MANAGER.addHidden(HiddenSurface.this.mHiddenSurface);
          HiddenSurface.this.mHiddenSurface.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  void destroy()
  {
    this.mGuiThreadDispatcher.runOnUiThread(new Runnable()
    {
      public void run()
      {
        if (HiddenSurface.this.mHiddenSurface != null)
          SurfaceManager.SURFACE_MANAGER.removeHidden(HiddenSurface.this.mHiddenSurface);
        // Reset even when already null, so a later create builds a fresh view.
        HiddenSurface.this.mHiddenSurface = null;
      }
    });
  }
}
