package com.baidu.duer.child.mediaplayer.tinker;

import android.os.SystemClock;

import com.app.base.util.core.Logger;

import com.baidu.duer.child.mediaplayer.tinker.reporter.TinkerLoadReporter;
import com.tencent.tinker.entry.DefaultApplicationLike;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.util.UpgradePatchRetry;

/**
 * Installs Tinker for the application, with the app's load reporter.
 */
public class TinkerManager {
    private static final String TAG = "Tinker.TinkerManager";
    /**
     * A crash this soon after start, with a patch loaded, is blamed on the patch.
     */
    private static final long QUICK_CRASH_ELAPSE = 10 * 1000;

    /**
     * Must be set before setUpgradeRetryEnable is called or the crash handler runs, because both
     * dereference it.
     */
    private static DefaultApplicationLike applicationLike;

    public static void setTinkerApplicationLike(DefaultApplicationLike appLike) {
        applicationLike = appLike;
    }

    /**
     * A crash soon after a patch was loaded removes the patch, so the next start runs without it.
     */
    public static void initFastCrashProtect() {
        // Kept so the crash still reaches the previous handler, which normally ends the process.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Tinker tinker = Tinker.with(applicationLike.getApplication());
                // elapsedRealtime counts through deep sleep and ignores wall-clock changes, so
                // changing the time can't move the 10 s window.
                if (tinker.isTinkerLoaded() && SystemClock.elapsedRealtime()
                        - applicationLike.getApplicationStartElapsedTime() < QUICK_CRASH_ELAPSE) {
                    Logger.e(TAG, "crash soon after the patch loaded, clean the patch: " + ex);
                    // Only with a patch loaded. A crash without one has nothing to clean.
                    tinker.cleanPatch();
                }
                if (previous != null) {
                    // Chained after the clean, so the patch is already removed before the process
                    // dies.
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }

    public static void setUpgradeRetryEnable(boolean enable) {
        UpgradePatchRetry.getInstance(applicationLike.getApplication()).setRetryEnable(enable);
    }

    public static void installTinker(DefaultApplicationLike appLike) {
        Logger.i(TAG, "install tinker");
        TinkerInstaller.install(appLike, new TinkerLoadReporter(appLike.getApplication()));
    }
}
