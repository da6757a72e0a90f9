/*
 * Provides helpers for newer Android APIs. It keeps the EGL context across pause and gives a
 * camera a dummy SurfaceTexture as its preview target. It also keeps the system UI low-profile
 * flag in the state recorded in mLowProfile. setSystemUiHidden records and applies that state. The
 * visibility listener and reApplySystemUiHiddenStatus apply it again later through the view's
 * Handler, because the system can clear the flag.
 */
package com.unity3d.player;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.View;

public class HoneycombSupport
  implements IHoneycombSupport
{
  /**
   * Shared by every camera; it serves only as a preview target so that preview can run without a
   * visible surface.
   */
  private static final SurfaceTexture DUMMY_TEXTURE = new SurfaceTexture(-1);
  private volatile boolean mLowProfile;

  public boolean getSystemUiHidden()
  {
    return this.mLowProfile;
  }

  public void preserveEGLContextOnPause(GLSurfaceView view, boolean preserve)
  {
    view.setPreserveEGLContextOnPause(preserve);
  }

  public void preserveSystemUiHiddenStatus(final View view)
  {
    view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
    {
      public void onSystemUiVisibilityChange(int visibility)
      {
        // On every system visibility change, the stored state is applied again one second later.
        HoneycombSupport.this.applySystemUiHiddenStatus(view, 1000);
      }
    });
  }

  public void reApplySystemUiHiddenStatus(View view)
  {
    if (this.mLowProfile)
    {
      // Clears the flag so the view sees a change, then restores mLowProfile, which that call
      // reset, so the delayed apply sets the flag again.
      setSystemUiHidden(view, false);
      this.mLowProfile = true;
      applySystemUiHiddenStatus(view, 500);
    }
  }

  public boolean setCameraPreviewTexture(Camera camera)
  {
    boolean attached = false;
    try
    {
      camera.setPreviewTexture(DUMMY_TEXTURE);
      attached = true;
    }
    catch (Exception exception)
    {
    }
    // Returns false on any exception, which makes CameraContainer fall back to a hidden surface.
    return attached;
  }

  public void setSystemUiHidden(View view, boolean lowProfile)
  {
    this.mLowProfile = lowProfile;
    // Toggles only the low-profile flag and keeps all other bits.
    int visibility = this.mLowProfile ? view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LOW_PROFILE : view.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LOW_PROFILE;
    view.setSystemUiVisibility(visibility);
  }

  private void applySystemUiHiddenStatus(final View view, int delay)
  {
    Handler handler = view.getHandler();
    // A view without a handler gets the state applied immediately instead of after the delay.
    if (handler == null)
      setSystemUiHidden(view, this.mLowProfile);
    else
      handler.postDelayed(new Runnable()
      {
        public void run()
        {
          HoneycombSupport.this.setSystemUiHidden(view, HoneycombSupport.this.mLowProfile);
        }
      }
      , delay);
  }
}
