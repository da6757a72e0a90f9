/*
 * Rebuilds MotionEvents from the flat arrays passed to forwardMotionEventToDalvik and delivers
 * them to the Activity's decor view on the UI thread. Each event goes into a concurrent queue, and
 * one shared Runnable, posted with runOnUiThread, drains the whole queue, so a later post may find
 * it empty. Pointer-class events go to touch dispatch for down, up, move, cancel, outside and
 * pointer down/up actions, and to generic motion otherwise. Trackball events go to trackball
 * dispatch, and all other sources go to generic motion, which runs only when Honeycomb MR1 support
 * is present.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.ContextWrapper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NativeActivitySupport
  implements INativeActivitySupport
{
  private final Activity mActivity;
  private Runnable mEventDispatcher = new Runnable()
  {
    private void dispatchGenericMotionEvent(View view, MotionEvent event)
    {
      // Without this support, generic motion events are dropped.
      if (PlatformSupport.HONEYCOMB_MR1_SUPPORT)
        PlatformSupport.HONEYCOMB_MR1.dispatchGenericMotionEvent(view, event);
    }

    public void run()
    {
      while (true)
      {
        MotionEvent event = NativeActivitySupport.this.mEvents.poll();
        if (event == null)
          return;
        View decorView = NativeActivitySupport.this.mActivity.getWindow().getDecorView();
        int source = event.getSource();
        if ((source & InputDevice.SOURCE_CLASS_POINTER) != 0)
        {
          // Any other action, such as hover or scroll, is dispatched as generic motion.
          switch (event.getAction() & MotionEvent.ACTION_MASK)
          {
          default:
            dispatchGenericMotionEvent(decorView, event);
            break;
          case MotionEvent.ACTION_DOWN:
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_MOVE:
          case MotionEvent.ACTION_CANCEL:
          case MotionEvent.ACTION_OUTSIDE:
          case MotionEvent.ACTION_POINTER_DOWN:
          case MotionEvent.ACTION_POINTER_UP:
            decorView.dispatchTouchEvent(event);
          }
        }
        else if ((source & InputDevice.SOURCE_CLASS_TRACKBALL) != 0)
          decorView.dispatchTrackballEvent(event);
        else
          dispatchGenericMotionEvent(decorView, event);
      }
    }
  };
  /**
   * Filled on the caller's thread and drained on the UI thread.
   */
  private final Queue<MotionEvent> mEvents = new ConcurrentLinkedQueue<MotionEvent>();

  public NativeActivitySupport(ContextWrapper activity)
  {
    this.mActivity = (Activity)activity;
  }

  // Reads nine floats per pointer starting at offset; returns the offset after the last one read.
  private int extractPointerCoords(MotionEvent.PointerCoords[] coordsArray, float[] coordsData, int offset)
  {
    // Per pointer, the order is orientation, pressure, size, toolMajor, toolMinor, touchMajor,
    // touchMinor, x, y. Example: two pointers read from offset 0 return 18.
    for (int i = 0; i < coordsArray.length; i++)
    {
      MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
      coordsArray[i] = coords;
      coords.orientation = coordsData[offset++];
      coords.pressure = coordsData[offset++];
      coords.size = coordsData[offset++];
      coords.toolMajor = coordsData[offset++];
      coords.toolMinor = coordsData[offset++];
      coords.touchMajor = coordsData[offset++];
      coords.touchMinor = coordsData[offset++];
      coords.x = coordsData[offset++];
      coords.y = coordsData[offset++];
    }
    return offset;
  }

  private MotionEvent.PointerCoords[] extractPointerCoords(int pointerCount, float[] coordsData)
  {
    MotionEvent.PointerCoords[] coordsArray = new MotionEvent.PointerCoords[pointerCount];
    // Current pointer data always starts at index 0 of its own array.
    extractPointerCoords(coordsArray, coordsData, 0);
    return coordsArray;
  }

  public void forwardMotionEventToDalvik(long downTime, long eventTime, int action, int pointerCount, int[] pointerIds, float[] pointerCoordsData, int metaState, float xPrecision, float yPrecision, int deviceId, int edgeFlags, int source, int flags, int historyCount, long[] historicalEventTimes, float[] historicalPointerCoordsData)
  {
    // If the wrapper passed in was null, events are discarded.
    if (this.mActivity != null)
    {
      MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, pointerCount, pointerIds, extractPointerCoords(pointerCount, pointerCoordsData), metaState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
      // History is one flat array, and sample i for pointer p starts at (i*pointerCount + p)*9.
      // Each pass continues at the offset the previous one returned. Example: 2 pointers and 3
      // samples use 54 floats.
      int offset = 0;
      for (int i = 0; i < historyCount; i++)
      {
        MotionEvent.PointerCoords[] coordsArray = new MotionEvent.PointerCoords[pointerCount];
        offset = extractPointerCoords(coordsArray, historicalPointerCoordsData, offset);
        // Samples are appended in array order, and each carries the current event's metaState.
        event.addBatch(historicalEventTimes[i], coordsArray, metaState);
      }
      this.mEvents.add(event);
      // The same Runnable is posted each time, and one run can also drain events queued by later
      // posts.
      this.mActivity.runOnUiThread(this.mEventDispatcher);
    }
  }
}
