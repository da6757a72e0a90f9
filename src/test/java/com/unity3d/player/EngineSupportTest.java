/*
 * Drives the engine-side helpers directly against a plain Robolectric activity whose content is
 * one FrameLayout. They are the camera wrapper, which hands preview frames to a callback and
 * recycles buffers, and SurfaceManager, which stacks the GL view and hidden surfaces and swaps in
 * a paused view. They also include NativeActivitySupport, which turns raw native motion arrays
 * into MotionEvents, HoneycombSupport's low-profile flag, and UnityPlayerState's start condition.
 * setUp idles the main looper so the work posted during setup has run before each test starts.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/** The engine-side support, driven as the engine drives it. */
@RunWith(RobolectricTestRunner.class)
public class EngineSupportTest {
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void webcamFramesReachTheEngineAndBuffersGoBack() throws Exception {
        // Registers camera 0 so there is a camera to open under Robolectric.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        new SurfaceManager(container);
        CameraContainer webcam = new CameraContainer(0, 0, 0, 0);
        List<byte[]> frames = new ArrayList<>();
        webcam.start(container, (source, data) -> {
            assertSame(webcam, source);
            frames.add(data);
        });
        shadowOf(Looper.getMainLooper()).idle();
        Camera camera = webcam.mCamera;
        assertNotNull(webcam.getResolution());
        // Starting the camera queues two callback buffers for preview frames.
        assertEquals(2, shadowOf(camera).getAddedCallbackBuffers().size());

        byte[] frame = new byte[16];
        // The frame reaches the listener with the webcam as its source; frameProcessed then hands
        // the buffer back, which raises the added-buffer count from 2 to 3.
        shadowOf(camera).invokePreviewCallback(frame);
        assertEquals(1, frames.size());
        webcam.frameProcessed(frame);
        assertEquals(3, shadowOf(camera).getAddedCallbackBuffers().size());

        // After release the camera is closed and no longer held, so a late frameProcessed adds no
        // buffer and the count stays at 3.
        webcam.release();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(webcam.holdsCamera(camera));
        webcam.frameProcessed(frame);
        assertEquals(3, shadowOf(camera).getAddedCallbackBuffers().size());
    }

    @Test
    public void hiddenSurfacesStackAboveTheGLViewAndPausedViewShowsWithoutIt() {
        SurfaceManager surfaces = new SurfaceManager(container);
        View paused = new View(activity);
        View gl = new View(activity);
        surfaces.setPausedView(paused);
        // create() adds the hidden surface's view to the container at once, so it is the only
        // child before any GL view is attached.
        HiddenSurface hidden = new HiddenSurface(3) {
            public void surfaceCreated(android.view.SurfaceHolder holder) {
            }
        };
        hidden.create();
        assertEquals(1, container.getChildCount());

        // Attaching gives three children: the GL view at index 1 and the hidden SurfaceView
        // stacked above it at index 2, with the paused view turned INVISIBLE.
        surfaces.attachGLView(gl);
        assertEquals(3, container.getChildCount());
        assertSame(gl, container.getChildAt(1));
        assertTrue(container.getChildAt(2) instanceof SurfaceView);
        assertEquals(View.INVISIBLE, paused.getVisibility());

        // Detaching brings the count back to one child and makes the paused view visible again.
        surfaces.detachGLView(gl);
        assertEquals(1, container.getChildCount());
        assertEquals(View.VISIBLE, paused.getVisibility());

        surfaces.attachGLView(gl);
        // Destroying the hidden surface removes its view, which leaves two children.
        hidden.destroy();
        assertEquals(2, container.getChildCount());
    }

    @Test
    public void nativeInputReachesTheViews() {
        List<MotionEvent> touches = new ArrayList<>();
        List<MotionEvent> generic = new ArrayList<>();
        container.setOnTouchListener((v, event) -> touches.add(MotionEvent.obtain(event)));
        container.setOnGenericMotionListener((v, event) -> generic.add(MotionEvent.obtain(event)));
        NativeActivitySupport input = new NativeActivitySupport(activity);

        // Each pointer takes nine floats, with x and y at offsets 7 and 8 of its block. Pointer 1
        // is at (30,40) in the current sample and at (25,35) in the batched one.
        float[] now = {0, 1, 0.1f, 0, 0, 0, 0, 10, 20, 0, 1, 0.1f, 0, 0, 0, 0, 30, 40};
        float[] before = {0, 1, 0.1f, 0, 0, 0, 0, 5, 15, 0, 1, 0.1f, 0, 0, 0, 0, 25, 35};
        int[] ids = {0, 1};
        int source = InputDevice.SOURCE_TOUCHSCREEN;
        // Sends DOWN with one pointer, then POINTER_DOWN for index 1 shifted by
        // ACTION_POINTER_INDEX_SHIFT, then a MOVE that carries one batched sample at time 115 with
        // the second coordinate set.
        input.forwardMotionEventToDalvik(100, 100, MotionEvent.ACTION_DOWN, 1, ids, now, 0, 1, 1, 0, 0, source, 0, 0, null, null);
        input.forwardMotionEventToDalvik(100, 110, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, ids, now, 0, 1, 1, 0, 0, source, 0, 0, null, null);
        input.forwardMotionEventToDalvik(100, 120, MotionEvent.ACTION_MOVE, 2, ids, now, 0, 1, 1, 0, 0, source, 0,
                1, new long[] {115}, before);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, touches.size());
        // In numbers: the first set of coordinates is history, so pointer 1's x there is 30, and
        // the batched set is current, so its y is 35.
        MotionEvent move = touches.get(2);
        assertEquals(MotionEvent.ACTION_MOVE, move.getActionMasked());
        assertEquals(2, move.getPointerCount());
        assertEquals(1, move.getHistorySize());
        // The samples keep the order they were handed over in: the batched one comes last.
        assertEquals(30f, move.getHistoricalX(1, 0), 0);
        assertEquals(35f, move.getY(1), 0);

        // A mouse scroll goes to the generic-motion listener and not the touch listener, so
        // touches stays at 3.
        input.forwardMotionEventToDalvik(100, 130, MotionEvent.ACTION_SCROLL, 1, new int[] {0}, now, 0, 1, 1,
                0, 0, InputDevice.SOURCE_MOUSE, 0, 0, new long[0], new float[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, generic.size());
        assertEquals(3, touches.size());
    }

    @Test
    public void lowProfileIsSetAndReapplied() {
        HoneycombSupport support = new HoneycombSupport();
        // Hiding sets the low-profile bit, bit 0 of the visibility flags, which the & 1 mask
        // isolates.
        support.setSystemUiHidden(container, true);
        assertTrue(support.getSystemUiHidden());
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, container.getSystemUiVisibility() & 1);

        // Reapplying clears the bit at once and sets it again after a delay; 500 ms of looper time
        // is enough for it to return.
        support.reApplySystemUiHiddenStatus(container);
        assertEquals(0, container.getSystemUiVisibility() & 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, container.getSystemUiVisibility() & 1);

        support.setSystemUiHidden(container, false);
        assertEquals(0, container.getSystemUiVisibility() & 1);
    }

    @Test
    public void playerStartsOnlyWhenAllFourHold() {
        // canStart needs four conditions: the static libraries-loaded flag, focus, not paused and
        // not running. A new state with focus alone cannot start until it is also unpaused.
        UnityPlayerState state = new UnityPlayerState();
        UnityPlayerState.setLibrariesLoaded();
        state.setFocus(true);
        assertFalse(state.canStart());
        state.setPaused(false);
        assertTrue(state.canStart());
        state.setIsRunning(true);
        assertFalse(state.canStart());
        state.setIsRunning(false);
        state.setFocus(false);
        assertFalse(state.canStart());
        state.setFocus(true);
        // Unloading the static library flag, with everything else in place, is enough to block a
        // start.
        UnityPlayerState.setLibrariesUnloaded();
        assertFalse(state.canStart());
    }
}
