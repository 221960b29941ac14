/*
 * Detects playback stalls from a stream of progress ticks and reports when each stall starts and
 * ends through ReportUtils.sendPlayerStutterEvent. A single lazily created instance keeps the last
 * progress value, the time it last changed, and whether a stall start has been reported.
 * doStutterReportByTime compares each tick against that state. A start is reported once a non-zero
 * progress has stayed the same for at least 2000 ms. The matching finish is reported when progress
 * moves again, forward or backward.
 */
package com.baidu.duer.child.mediaplayer.utils;

import com.app.base.util.core.Logger;

public class JudgeStutterHelper {
    private static final String TAG = "JudgeStutterHelper";
    /**
     * Threshold in milliseconds, compared with the time elapsed since progress last changed.
     */
    private static final int STUTTER_TIME = 2000;
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built object.
     */
    private static volatile JudgeStutterHelper singleInstance = null;
    private DurationChecker mStutterStartedChecker = new DurationChecker();
    private DurationChecker mStutterFinishedChecker = new DurationChecker();
    private int mLastProgress;
    private long mLastSetProgressTime;
    /**
     * True from a stall start until its finish, so one stall yields one start event; it is set
     * even when the DurationChecker gate dropped the send.
     */
    private boolean mIsReportedStutter;
    /**
     * Set by a user-seek tick and consumed by the next automatic tick, which only takes a fresh
     * baseline.
     */
    private boolean mFromUser;

    public static JudgeStutterHelper getInstance() {
        if (singleInstance == null) {
            synchronized (JudgeStutterHelper.class) {
                if (singleInstance == null) {
                    singleInstance = new JudgeStutterHelper();
                }
            }
        }
        return singleInstance;
    }

    private JudgeStutterHelper() {
    }

    private void sendStartStutterEvent(String stutterTime, String needXCdn, String needPcdn) {
        // When the checker reports no timeout the event is dropped, not queued for later.
        if (!mStutterStartedChecker.isTimeout()) {
            Logger.d(TAG, "reportStutterStarted is busy!");
            return;
        }
        ReportUtils.sendPlayerStutterEvent(ReportUtils.PLAYER_STATUS_STUTTER_STARTED, stutterTime, needXCdn, needPcdn);
    }

    private void sendFinishStutterEvent(String stutterTime, String needXCdn, String needPcdn) {
        if (!mStutterFinishedChecker.isTimeout()) {
            Logger.d(TAG, "reportStutterStarted is busy!");
            return;
        }
        ReportUtils.sendPlayerStutterEvent(ReportUtils.PLAYER_STATUS_STUTTER_FINISHED, stutterTime, needXCdn, needPcdn);
    }

    /**
     * Expected to be called on each progress tick. A user seek only sets a flag, and the next
     * automatic tick takes its progress and time as the new baseline. This keeps the jump from
     * being read as movement or as a stall.
     */
    public void doStutterReportByTime(int progress, boolean fromUser, String needXCdn, String needPcdn) {
        if (fromUser) {
            mFromUser = true;
            return;
        }

        // 如果刚手动跳转过，直接跟新状态即可
        if (mFromUser) {
            mFromUser = false;
            mLastProgress = progress;
            mLastSetProgressTime = System.currentTimeMillis();
            return;
        }

        // On the first tick after construction the time is still 0, so the baseline becomes now
        // and diffTime comes out as 0.
        if (mLastSetProgressTime <= 0) {
            mLastSetProgressTime = System.currentTimeMillis();
        }

        // Example: progress last changed at 10,000 ms and a tick with the same progress arrives at
        // 12,500 ms, so diffTime is 2500, which is at least 2000, and a start is sent with "2500".
        long diffTime = System.currentTimeMillis() - mLastSetProgressTime;
        if (mLastProgress == progress) {

            // 当播放位置为0时，状态未卡顿
            if (progress == 0) {
                reset();
                return;
            }

            if (diffTime >= STUTTER_TIME && !mIsReportedStutter) {
                sendStartStutterEvent(diffTime + "", needXCdn, needPcdn);
                mIsReportedStutter = true;
            }
        } else if (mLastProgress < progress) {
            if (mIsReportedStutter) {
                sendFinishStutterEvent(diffTime + "", needXCdn, needPcdn);
                mIsReportedStutter = false;
            }

            mLastSetProgressTime = System.currentTimeMillis();
            mLastProgress = progress;
        } else {
            if (mIsReportedStutter) {
                sendFinishStutterEvent(diffTime + "", needXCdn, needPcdn);
                mIsReportedStutter = false;
            }
            reset();
        }
    }

    /**
     * Clears only the progress baseline and its time; mIsReportedStutter and mFromUser keep their
     * values.
     */
    public void reset() {
        mLastProgress = 0;
        mLastSetProgressTime = System.currentTimeMillis();
    }

}
