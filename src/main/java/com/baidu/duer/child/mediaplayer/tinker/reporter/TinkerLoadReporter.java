/*
 * Extends Tinker's default load reporter so that each patch-load event it overrides is first
 * handled by the superclass and then forwarded to TinkerTinkerReport. The handlers for errors,
 * mismatches, missing files, interpretation, package checks, corrupted info and listener failures
 * simply pass on the error code or type. A successful load reports its cost, and after any load
 * result a one-shot idle handler checks whether a patch retry happened.
 */
package com.baidu.duer.child.mediaplayer.tinker.reporter;

import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;

import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.util.UpgradePatchRetry;

import java.io.File;

public class TinkerLoadReporter extends DefaultLoadReporter {

    private static final String TAG = "Tinker.PetLoadReporter";

    /**
     * The context is kept by the superclass and later read in onLoadResult's idle handler.
     */
    public TinkerLoadReporter(Context context) {
        super(context);
    }

    @Override
    public void onLoadException(Throwable throwable, int errorCode) {
        super.onLoadException(throwable, errorCode);
        TinkerTinkerReport.onLoadException(throwable, errorCode);
    }

    @Override
    public void onLoadFileMd5Mismatch(File file, int fileType) {
        super.onLoadFileMd5Mismatch(file, fileType);
        TinkerTinkerReport.onLoadFileMisMatch(fileType);
    }

    @Override
    public void onLoadFileNotFound(File file, int fileType, boolean isDirectory) {
        super.onLoadFileNotFound(file, fileType, isDirectory);
        TinkerTinkerReport.onLoadFileNotFound(fileType);
    }

    @Override
    public void onLoadInterpret(int type, Throwable e) {
        super.onLoadInterpret(type, e);
        TinkerTinkerReport.onLoadInterpretReport(type, e);
    }

    @Override
    public void onLoadPackageCheckFail(File patchFile, int errorCode) {
        super.onLoadPackageCheckFail(patchFile, errorCode);
        TinkerTinkerReport.onLoadPackageCheckFail(errorCode);
    }

    @Override
    public void onLoadPatchInfoCorrupted(String oldVersion, String newVersion, File patchInfoFile) {
        super.onLoadPatchInfoCorrupted(oldVersion, newVersion, patchInfoFile);
        TinkerTinkerReport.onLoadInfoCorrupted();
    }

    @Override
    public void onLoadPatchListenerReceiveFail(File patchFile, int errorCode) {
        super.onLoadPatchListenerReceiveFail(patchFile, errorCode);
        TinkerTinkerReport.onTryApplyFail(errorCode);
    }

    @Override
    public void onLoadPatchVersionChanged(String oldVersion, String newVersion, File patchDirectory, String name) {
        super.onLoadPatchVersionChanged(oldVersion, newVersion, patchDirectory, name);
    }

    @Override
    public void onLoadResult(File patchDirectory, int loadCode, long cost) {
        super.onLoadResult(patchDirectory, loadCode, cost);
        // A load code of 0 is treated as success, so only successful loads report their cost in
        // milliseconds.
        if (loadCode == 0) {
            TinkerTinkerReport.onLoaded(cost);
        }
        // Report the patch retry once the main queue is idle
        // The idle handler is added to the queue of the calling thread, not to the main looper.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // context is the field inherited from DefaultLoadReporter; the retry report fires
                // only when the retry helper says this load was a retry.
                if (UpgradePatchRetry.getInstance(context).onPatchRetryLoad()) {
                    TinkerTinkerReport.onReportRetryPatch();
                }
                // Returning false removes the handler after its first run, so the retry check
                // happens once per load result.
                return false;
            }
        });

    }
}
