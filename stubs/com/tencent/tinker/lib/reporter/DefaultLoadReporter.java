/*
 * Every callback here only logs through TinkerLog; Tinker's own DefaultLoadReporter also cleans up
 * the kept patch on some failures, such as a missing patch file.
 */
package com.tencent.tinker.lib.reporter;

import android.content.Context;

import com.tencent.tinker.lib.util.TinkerLog;

import java.io.File;

/**
 * Stand-in (see TinkerApplication): receives the load events of the kept patch and logs them.
 */
public class DefaultLoadReporter {
    private static final String TAG = "Tinker.DefaultLoadReporter";

    protected final Context context;

    public DefaultLoadReporter(Context context) {
        this.context = context;
    }

    public void onLoadException(Throwable e, int errorCode) {
        TinkerLog.e(TAG, "patch load exception: %s, code: %d", e, errorCode);
    }

    public void onLoadFileMd5Mismatch(File file, int fileType) {
        TinkerLog.e(TAG, "patch file md5 mismatch: %s, type: %d", file, fileType);
    }

    public void onLoadFileNotFound(File file, int fileType, boolean isDirectory) {
        TinkerLog.e(TAG, "patch file not found: %s, type: %d", file, fileType);
    }

    public void onLoadInterpret(int type, Throwable e) {
        TinkerLog.i(TAG, "patch interpret: %d, %s", type, e);
    }

    public void onLoadPackageCheckFail(File patchFile, int errorCode) {
        TinkerLog.e(TAG, "patch package check fail: %s, code: %d", patchFile, errorCode);
    }

    public void onLoadPatchInfoCorrupted(String oldVersion, String newVersion, File patchInfoFile) {
        TinkerLog.e(TAG, "patch info corrupted: %s -> %s", oldVersion, newVersion);
    }

    public void onLoadPatchListenerReceiveFail(File patchFile, int errorCode) {
        TinkerLog.e(TAG, "patch receive fail: %s, code: %d", patchFile, errorCode);
    }

    public void onLoadPatchVersionChanged(String oldVersion, String newVersion, File patchDirectory, String name) {
        TinkerLog.i(TAG, "patch version changed: %s -> %s", oldVersion, newVersion);
    }

    public void onLoadResult(File patchDirectory, int loadCode, long cost) {
        TinkerLog.i(TAG, "patch load result: %s, code: %d, cost: %d", patchDirectory, loadCode, cost);
    }
}
