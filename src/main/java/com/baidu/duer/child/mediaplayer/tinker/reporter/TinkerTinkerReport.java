/*
 * Static hooks for Tinker's patch-load outcomes. Each hook builds a short description, logs it,
 * and sends one LoadPatch report through PlayerReportHelper; onLoaded is the only hook that always
 * reports success.
 */
package com.baidu.duer.child.mediaplayer.tinker.reporter;

import com.app.base.util.core.Logger;

import com.baidu.duer.child.mediaplayer.tinker.PlayerReportHelper;

/**
 * Turns Tinker's load events into LoadPatch reports: success when the patch loaded, failure for
 * every error.
 */
public class TinkerTinkerReport {
    private static final String TAG = "Tinker.TinkerReport";

    /**
     * Single funnel for every result: it logs first, then passes only the success flag to the
     * report, so the event text stays in the log.
     */
    private static void report(boolean isSuccess, String event) {
        Logger.i(TAG, "patch load " + event);
        PlayerReportHelper.loadPatchEventReport(isSuccess);
    }

    public static void onLoaded(long cost) {
        report(true, "loaded, cost:" + cost);
    }

    public static void onLoadException(Throwable throwable, int errorCode) {
        report(false, "exception:" + throwable + ", code:" + errorCode);
    }

    public static void onLoadFileMisMatch(int fileType) {
        report(false, "file md5 mismatch, type:" + fileType);
    }

    public static void onLoadFileNotFound(int fileType) {
        report(false, "file not found, type:" + fileType);
    }

    /**
     * Counts as success only when no throwable came with it, so a call with a null error reports
     * true whatever the type.
     */
    public static void onLoadInterpretReport(int type, Throwable e) {
        report(e == null, "interpret type:" + type + ", error:" + e);
    }

    public static void onLoadPackageCheckFail(int errorCode) {
        report(false, "package check fail, code:" + errorCode);
    }

    public static void onLoadInfoCorrupted() {
        report(false, "info corrupted");
    }

    /**
     * A failed apply attempt is reported as a failed load as well.
     */
    public static void onTryApplyFail(int errorCode) {
        report(false, "try apply fail, code:" + errorCode);
    }

    /**
     * A retry is not a load result; it is only logged.
     */
    public static void onReportRetryPatch() {
        Logger.i(TAG, "patch load retried");
    }
}
