/*
 * Opens an Android camera by id, configures it to the preview size and fps range nearest the
 * requested ones, and passes NV21 preview frames to a FrameCallback. Frames arrive in two reusable
 * buffers. start opens the camera lazily and begins preview in one of two ways: on a dummy
 * SurfaceTexture through the platform helper, or, when that is unavailable or fails, on a
 * HiddenSurface whose callbacks start and stop preview. Each frame buffer must come back through
 * frameProcessed before the camera can reuse it. release stops preview and frees both the camera
 * and the surface. start, release, frameProcessed and the surface callbacks all hold mCameraLock
 * while they touch the camera.
 */
package com.unity3d.player;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

class CameraContainer
{
  public static final int DEFAULT_FPS = 24;
  public static final int DEFAULT_HEIGHT = 480;
  public static final int DEFAULT_WIDTH = 640;
  int mBpp;
  Camera mCamera;
  /**
   * Zero-length array used only as the monitor for mCamera and mHiddenSurface.
   */
  private final Object[] mCameraLock = new Object[0];
  int[] mFpsRange;
  HiddenSurface mHiddenSurface;
  private final int mId;
  Camera.Parameters mParameters;
  private final int mRequestedFps;
  private final int mRequestedHeight;
  private final int mRequestedWidth;
  Camera.Size mSize;

  /**
   * Only a zero width, height or fps falls back to 640, 480 or 24; any other value, negatives
   * included, is kept as given.
   */
  public CameraContainer(int cameraId, int width, int height, int fps)
  {
    this.mId = cameraId;
    this.mRequestedWidth = zerocheck(width, DEFAULT_WIDTH);
    this.mRequestedHeight = zerocheck(height, DEFAULT_HEIGHT);
    this.mRequestedFps = zerocheck(fps, DEFAULT_FPS);
  }

  /**
   * Called from start under mCameraLock with mCamera null. mParameters must be read first because
   * both matching searches query it. If Camera.open throws, mCamera stays null and the exception
   * reaches start's caller.
   */
  private void open(final FrameCallback callback)
  {
    synchronized (this.mCameraLock)
    {
      this.mCamera = Camera.open(this.mId);
      this.mParameters = this.mCamera.getParameters();
      this.mSize = findMatchingFrameSize();
      this.mFpsRange = findMatchingFpsRange();
      // NV21 is 12 bits per pixel. At 640x480 each buffer is 640*480*12/8 + 4096 = 464896 bytes.
      this.mBpp = setImageFormat(ImageFormat.NV21);
      adjustForVideo(this.mParameters);
      this.mParameters.setPreviewSize(this.mSize.width, this.mSize.height);
      this.mParameters.setPreviewFpsRange(this.mFpsRange[0], this.mFpsRange[1]);
      this.mCamera.setParameters(this.mParameters);
      Camera.PreviewCallback previewCallback = new Camera.PreviewCallback()
      {
        public void onPreviewFrame(byte[] data, Camera camera)
        {
          // Drops frames from a camera this container no longer holds; that buffer is then not
          // queued again.
          if (CameraContainer.this.mCamera == camera)
            callback.onCameraFrame(CameraContainer.this, data);
        }
      };
      // one frame in the preview format plus some slack; two buffers are queued
      int bufferSize = this.mSize.width * this.mSize.height * this.mBpp / 8 + 4096;
      this.mCamera.addCallbackBuffer(new byte[bufferSize]);
      this.mCamera.addCallbackBuffer(new byte[bufferSize]);
      this.mCamera.setPreviewCallbackWithBuffer(previewCallback);
    }
  }

  private void adjustForVideo(Camera.Parameters parameters)
  {
    // The color effect is reset only when the camera reports a list of effects. The focus mode
    // changes only if continuous video focus is listed.
    if (parameters.getSupportedColorEffects() != null)
      parameters.setColorEffect(Camera.Parameters.EFFECT_NONE);
    if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
  }

  // Picks the supported preview size closest to the requested one on a log scale.
  private final Camera.Size findMatchingFrameSize()
  {
    double requestedWidth = this.mRequestedWidth;
    double requestedHeight = this.mRequestedHeight;
    List<Camera.Size> sizes = this.mParameters.getSupportedPreviewSizes();
    Camera.Size choice = null;
    double bestMatch = Double.MAX_VALUE;
    for (Camera.Size size : sizes)
    {
      // Example for a 640x480 request: a 1280x720 size scores |ln 0.5| + |ln 0.667| ≈ 0.69 + 0.41
      // = 1.10, while 640x480 scores 0. On a tie the earlier size is kept, and an empty list
      // returns null.
      double match = Math.abs(Math.log(requestedWidth / size.width)) + Math.abs(Math.log(requestedHeight / size.height));
      if (match < bestMatch)
      {
        bestMatch = match;
        choice = size;
      }
    }
    return choice;
  }

  // Picks the supported fps range (in frames per 1000 s) closest to the requested rate on a log scale.
  private final int[] findMatchingFpsRange()
  {
    // Example: 24 fps becomes 24000, and a range of [15000, 30000] scores |ln 1.6| + |ln 0.8| ≈
    // 0.47 + 0.22 = 0.69. With a null or empty list, the requested rate is returned as both
    // bounds.
    double requestedFpks = this.mRequestedFps * 1000;
    List<int[]> fpsRanges = this.mParameters.getSupportedPreviewFpsRange();
    if (fpsRanges == null)
      fpsRanges = new ArrayList<int[]>();
    int[] choice = new int[] { this.mRequestedFps * 1000, this.mRequestedFps * 1000 };
    double bestMatch = Double.MAX_VALUE;
    for (int[] fpsRange : fpsRanges)
    {
      double match = Math.abs(Math.log(requestedFpks / fpsRange[0])) + Math.abs(Math.log(requestedFpks / fpsRange[1]));
      if (match < bestMatch)
      {
        bestMatch = match;
        choice = fpsRange;
      }
    }
    return choice;
  }

  private final int setImageFormat(int format)
  {
    this.mParameters.setPreviewFormat(format);
    return ImageFormat.getBitsPerPixel(format);
  }

  private static final int zerocheck(int value, int defaultValue)
  {
    if (value == 0)
      value = defaultValue;
    return value;
  }

  public int getId()
  {
    return this.mId;
  }

  public Camera.Size getResolution()
  {
    return this.mSize;
  }

  public boolean holdsCamera(Camera camera)
  {
    return camera == this.mCamera;
  }

  /**
   * Hands a frame buffer back to the camera. Only two buffers are queued, so frames stop arriving
   * while callers hold both. After release the buffer is simply dropped.
   */
  public void frameProcessed(byte[] buffer)
  {
    synchronized (this.mCameraLock)
    {
      if (this.mCamera != null)
        this.mCamera.addCallbackBuffer(buffer);
    }
  }

  /**
   * Clears the preview callback before stopping, so no frame is delivered for a camera being
   * released. Because both fields are nulled, a second call does nothing.
   */
  public void release()
  {
    synchronized (this.mCameraLock)
    {
      if (this.mCamera != null)
      {
        this.mCamera.setPreviewCallbackWithBuffer(null);
        this.mCamera.stopPreview();
        this.mCamera.release();
        this.mCamera = null;
      }
      if (this.mHiddenSurface != null)
      {
        this.mHiddenSurface.destroy();
        this.mHiddenSurface = null;
      }
    }
  }

  public void start(FrameLayout layout, final FrameCallback callback)
    throws Exception
  {
    synchronized (this.mCameraLock)
    {
      if (this.mCamera == null)
        open(callback);
      // If the dummy texture attaches, preview starts at once. Otherwise a hidden surface is
      // created and preview starts only from its surfaceCreated callback.
      if ((!PlatformSupport.HONEYCOMB_SUPPORT) || (!PlatformSupport.HONEYCOMB.setCameraPreviewTexture(this.mCamera)))
      {
        if (this.mHiddenSurface == null)
        {
          this.mHiddenSurface = new HiddenSurface(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
          {
            // Holds the camera current at creation, so a surface that outlives a release and
            // reopen does not start or stop the new camera.
            Camera cameraConnectedToThisSurface = CameraContainer.this.mCamera;

            public void surfaceCreated(SurfaceHolder holder)
            {
              synchronized (CameraContainer.this.mCameraLock)
              {
                if (CameraContainer.this.mCamera == this.cameraConnectedToThisSurface)
                {
                  try
                  {
                    // Errors here are logged rather than thrown, because this runs in the surface
                    // callback and not in start's caller.
                    CameraContainer.this.mCamera.setPreviewDisplay(holder);
                    CameraContainer.this.mCamera.startPreview();
                  }
                  catch (Exception exception)
                  {
                    Log.Log(android.util.Log.ERROR, "Unable to initialize webcam data stream: " + exception.getMessage());
                  }
                }
              }
            }

            public void surfaceDestroyed(SurfaceHolder holder)
            {
              synchronized (CameraContainer.this.mCameraLock)
              {
                if (CameraContainer.this.mCamera == this.cameraConnectedToThisSurface)
                  CameraContainer.this.mCamera.stopPreview();
              }
            }
          };
          this.mHiddenSurface.create();
        }
      }
      else
        this.mCamera.startPreview();
    }
  }

  /**
   * data is one of the buffers queued by open and should be returned through frameProcessed once
   * it has been used.
   */
  interface FrameCallback
  {
    public abstract void onCameraFrame(CameraContainer container, byte[] data);
  }
}
