/*
 * Declares one call that receives a motion event split into primitives and parallel arrays, its
 * history included, to be passed onward.
 */
package com.unity3d.player;

interface INativeActivitySupport
{
  public abstract void forwardMotionEventToDalvik(long downTime, long eventTime, int action, int pointerCount, int[] pointerIds, float[] pointerCoordsData, int metaState, float xPrecision, float yPrecision, int deviceId, int edgeFlags, int source, int flags, int historyCount, long[] historicalEventTimes, float[] historicalPointerCoordsData);
}
