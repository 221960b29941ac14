package com.baidu.duer.child.mediaplayer.utils;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Clips a view to its bounds with rounded corners of the given radius (0 gives square corners).
 */
public class CornerViewOutlineProvider extends ViewOutlineProvider {
    private final float mRadius;

    public CornerViewOutlineProvider(float radius) {
        mRadius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // Reads the size on each call, so the outline follows resizes. The view also needs
        // setClipToOutline(true) to clip.
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mRadius);
    }
}
