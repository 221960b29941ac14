package com.baidu.duer.child.mediaplayer.utils;

import android.app.Activity;
import android.graphics.Color;

public class Utils {

    /**
     * A colour string such as "#FFB54A", "#80FFB54A" or "red" as an ARGB int; throws
     * IllegalArgumentException for anything else.
     */
    public static int hexToInt(String color) {
        return Color.parseColor(color);
    }

    /**
     * True when the activity is gone or going, so nothing should be loaded for it.
     */
    public static boolean isDestroy(Activity activity) {
        // A null activity counts as gone, so callers need no separate null check.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
