/*
 * Helpers for player reporting: a mapping from GenericVideoView states to words, and a clock
 * string.
 */
package com.baidu.duer.child.mediaplayer.utils;

import com.baidu.duer.child.mediaplayer.widget.GenericVideoView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MediaUtils {

    /**
     * The word the reports use for a GenericVideoView state.
     */
    public static String getPlayerStatus(int state) {
        // STATE_IDLE and any value outside the constants fall to the default, so both read idle;
        // 42, for example, gives idle.
        switch (state) {
            case GenericVideoView.STATE_ERROR:
                return "error";
            case GenericVideoView.STATE_PREPARING:
                return "preparing";
            case GenericVideoView.STATE_PREPARED:
                return "prepared";
            case GenericVideoView.STATE_PLAYING:
                return "playing";
            case GenericVideoView.STATE_PAUSED:
                return "paused";
            case GenericVideoView.STATE_PLAYBACK_COMPLETED:
                return "completed";
            default:
                return "idle";
        }
    }

    /**
     * The current local time as hour and minute, for example "09:05".
     */
    public static String getCurrentHMTime() {
        // Uses the 24-hour clock, so 9:07 pm gives 21:07. Locale.US keeps the digits ASCII
        // whatever the device locale, and a new formatter is made per call because
        // SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
    }
}
