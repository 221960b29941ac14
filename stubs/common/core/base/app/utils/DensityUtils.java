package common.core.base.app.utils;

import android.content.Context;

/**
 * Stand-in for the common library's density helper (not served by any registry).
 */
public final class DensityUtils {
    private DensityUtils() {
    }

    /**
     * Dips to whole pixels at the display's density, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }
}
