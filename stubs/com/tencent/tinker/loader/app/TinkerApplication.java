package com.tencent.tinker.loader.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.tencent.tinker.entry.DefaultApplicationLike;

/**
 * Stand-in for Tinker's loader Application (Tinker is not served by any registry, and its dex
 * patching is not rebuilt: a patch is only kept and its load reported). It creates the
 * ApplicationLike named to it and hands it the base context.
 */
public abstract class TinkerApplication extends Application {
    public static final int TINKER_ENABLE_ALL = 0x7;

    private final int tinkerFlags;
    private final String delegateClassName;

    protected TinkerApplication(int tinkerFlags, String delegateClassName) {
        this.tinkerFlags = tinkerFlags;
        this.delegateClassName = delegateClassName;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        DefaultApplicationLike applicationLike;
        try {
            // Unlike Tinker, this passes an empty result intent, since no patch loading runs here.
            applicationLike = (DefaultApplicationLike) Class.forName(delegateClassName)
                    .getConstructor(Application.class, int.class, boolean.class, long.class, long.class,
                            Intent.class)
                    .newInstance(this, tinkerFlags, false, SystemClock.elapsedRealtime(),
                            System.currentTimeMillis(), new Intent());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can't create " + delegateClassName, e);
        }
        applicationLike.onBaseContextAttached(base);
    }
}
