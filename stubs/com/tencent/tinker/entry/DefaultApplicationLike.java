package com.tencent.tinker.entry;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Tinker's ApplicationLike base (Tinker is not served by any registry; see
 * TinkerApplication). It holds the Application that delegates to it.
 */
public class DefaultApplicationLike {
    private final Application application;
    private final long applicationStartElapsedTime;

    /**
     * This stub keeps only the application and the elapsed start time; Tinker's class also keeps
     * the flags, verify flag, start millis and result intent.
     */
    public DefaultApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                                  long applicationStartElapsedTime, long applicationStartMillisTime,
                                  Intent tinkerResultIntent) {
        this.application = application;
        this.applicationStartElapsedTime = applicationStartElapsedTime;
    }

    public Application getApplication() {
        return application;
    }

    public long getApplicationStartElapsedTime() {
        return applicationStartElapsedTime;
    }

    public void onBaseContextAttached(Context base) {
    }
}
