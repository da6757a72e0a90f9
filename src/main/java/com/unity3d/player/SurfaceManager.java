/*
 * Keeps a FrameLayout's children in step with a single GL view. Hidden surfaces registered through
 * addHidden sit in the container only while a GL view is attached and are removed when it
 * detaches. The paused view stays in the container, invisible while a GL view is attached and
 * visible once it detaches. The constructor stores itself in the static SURFACE_MANAGER, so the
 * last instance built is the one reachable there.
 */
package com.unity3d.player;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

class SurfaceManager {
    public static SurfaceManager SURFACE_MANAGER;

    private final FrameLayout mContainer;
    private Set<View> mHiddenSurfaces = new HashSet<>();

    private View mGlView;
    private View mPausedView;

    SurfaceManager(FrameLayout container) {
        mContainer = container;
        SURFACE_MANAGER = this;
    }
    public Context getContext() {
        return mContainer.getContext();
    }

    public void setPausedView(View view) {
        mPausedView = view;
        mPausedView.setVisibility(View.INVISIBLE);
        mContainer.addView(mPausedView);
    }

    public void addHidden(View view) {
        mHiddenSurfaces.add(view);
        if (null != mGlView) {
            attachHidden(view);
        }
    }

    public void removeHidden(View view) {
        mHiddenSurfaces.remove(view);
        if (null != mGlView) {
            detachHidden(view);
        }
    }

    public void attachGLView(View view) {
        // Passing the already attached view again does nothing, which avoids adding the same child
        // twice.
        if (mGlView != view) {
            mGlView = view;
            mContainer.addView(mGlView);

            for (View hidden : mHiddenSurfaces) {
                attachHidden(hidden);
            }

            if (null != mPausedView) {
                mPausedView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void detachGLView(View view) {
        // Only the currently attached view can detach it; any other view is ignored.
        if (mGlView == view) {
            for (View hidden : mHiddenSurfaces) {
                detachHidden(hidden);
            }
            mContainer.removeView(mGlView);
            mGlView = null;

            if (null != mPausedView) {
                mPausedView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void attachHidden(View view) {
        // Adding at the end index places hidden surfaces after the GL view, so they are drawn
        // above it.
        mContainer.addView(view, mContainer.getChildCount());
    }

    private void detachHidden(View view) {
        mContainer.removeView(view);
        mContainer.requestLayout();
    }
}
