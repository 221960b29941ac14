/*
 * Tracks when a time window began and reports whether more than its duration in milliseconds has
 * passed, restarting the window when it has.
 */
package com.baidu.duer.child.mediaplayer.utils;

/**
 * 时间检测器
 */
public class DurationChecker {

    private long duration = 300L;
    private long currentTime = System.currentTimeMillis();

    public DurationChecker() {
    }

    public DurationChecker(long duration) {
        this.duration = duration;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public boolean isTimeout() {
        // Strictly greater: started at 1000 with 300 ms, a call at 1300 returns false and one at
        // 1301 returns true and restarts from then.
        if ((currentTime + duration) < System.currentTimeMillis()) {
            currentTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * 重置时间检测器
     */
    public void reset() {
        currentTime = System.currentTimeMillis();
    }
}
