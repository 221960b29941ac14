package com.tencent.tinker.lib.util;

import android.content.Context;

import com.tencent.tinker.lib.tinker.Tinker;

/**
 * Stand-in (see TinkerApplication): a received patch that did not load is retried at the next
 * start while retry is enabled.
 */
public final class UpgradePatchRetry {
    private static boolean retryEnable;

    private final Context context;

    private UpgradePatchRetry(Context context) {
        this.context = context;
    }

    public static UpgradePatchRetry getInstance(Context context) {
        return new UpgradePatchRetry(context);
    }

    public void setRetryEnable(boolean enable) {
        retryEnable = enable;
    }

    /**
     * True when a kept patch failed to load and will be tried again.
     */
    public boolean onPatchRetryLoad() {
        Tinker tinker = Tinker.with(context);
        return retryEnable && tinker.getPatchFile().exists() && !tinker.isTinkerLoaded();
    }
}
