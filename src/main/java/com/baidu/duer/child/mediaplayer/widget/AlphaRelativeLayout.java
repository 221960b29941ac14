/*
 * Layout for pressable rows or cards that gives touch feedback through transparency.
 */
package com.baidu.duer.child.mediaplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that dims while it is pressed.
 */
public class AlphaRelativeLayout extends RelativeLayout {
    private static final float PRESSED_ALPHA = 0.6F;

    public AlphaRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Runs on every change of the pressed state, so any alpha set elsewhere is replaced:
        // pressed gives 0.6 and released gives fully opaque 1.
        setAlpha(pressed ? PRESSED_ALPHA : 1F);
    }
}
