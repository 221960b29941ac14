/*
 * Application delegate for Tinker. When the base context is attached, it installs MultiDex, gives
 * itself to TinkerManager, turns on crash protection and upgrade retry, sets the log
 * implementation and installs Tinker, in that order. PlayerPatchLoadHelper depends on this install
 * having happened, because onPostExecute skips patching when Tinker is not installed.
 */
package com.baidu.duer.child.mediaplayer.tinker;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.app.base.util.core.Logger;

import com.tencent.tinker.entry.DefaultApplicationLike;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

/**
 * 只是一个ApplicationLike，并没有真正Application概念
 */
public class TinkerApplicationLike extends DefaultApplicationLike {
    private static final String TAG = "Tinker.SampleApplicationLike";

    @SuppressWarnings("unused")
    public TinkerApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                                 long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        // Passes every argument unchanged to DefaultApplicationLike.
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // MultiDex is installed first, so classes in secondary dex files can load before the
        // Tinker setup below uses them.
        MultiDex.install(base);

        Logger.v(TAG, "onBaseContextAttached");

        // TinkerManager gets this instance and its options before installTinker runs; installing
        // Tinker is the last configuration step.
        TinkerManager.setTinkerApplicationLike(this);
        TinkerManager.initFastCrashProtect();
        TinkerManager.setUpgradeRetryEnable(true);
        //设置log
        TinkerInstaller.setLogIml(new TinkerLogImp());
        // 安装tinker
        TinkerManager.installTinker(this);
        // Tinker.with returns the Tinker instance for the application; the result is not kept
        // here.
        Tinker.with(getApplication());

    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        // Forwards to the real Application, because this class is a delegate and not an
        // Application itself.
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

}
