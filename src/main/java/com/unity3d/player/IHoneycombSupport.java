/*
 * Declares one call that gives a camera a preview texture and answers with a boolean.
 */
package com.unity3d.player;

import android.hardware.Camera;

interface IHoneycombSupport
{
  public abstract boolean setCameraPreviewTexture(Camera camera);
}
