/*
 * Runs a repeating heart beat on a main-thread Handler. Each tick uploads a link-clicked event
 * with an AUTO_TRIGGER initiator and the heart-beat URL, then reschedules itself after the
 * configured number of seconds. Beating runs only while both the shouldUploadHeartBeat flag and
 * the app flag are true. Each setter that touches the schedule calls resetHeartBeatUploadTask,
 * which cancels pending work and, if both flags hold, posts the first tick at once. The static
 * helpers send one-off events of the same shape through BotSdk without touching the schedule.
 */
package com.baidu.duer.botsdk.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.duer.bot.event.payload.LinkClickedEventPayload;
import com.baidu.duer.botsdk.BotSdk;
import com.baidu.duer.botsdk.Log;

public class HeartBeatReporter {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean shouldUploadHeartBeat = false;
    /**
     * Defaults to true, so until the app opts out, shouldUploadHeartBeat alone decides whether
     * beating runs.
     */
    private boolean shouldUploadHeartBeatByApp = true;
    /**
     * In seconds; the runnable multiplies it by 1000, so 60 gives a 60000 ms delay between
     * uploads.
     */
    private int uploadHeartBeatInterval = 60;
    private final Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {

            Log.i("upload heart beat");
            uploadHeartBeat();
            // Rescheduling after the upload keeps the loop going until resetHeartBeatUploadTask
            // removes the pending callback.
            handler.postDelayed(this, uploadHeartBeatInterval * 1000);
        }
    };

    private String heartBeatUrl = null;

    private void resetHeartBeatUploadTask() {
        Log.i("reset heart upload task");
        // A null token removes every callback and message on this handler, including a pending
        // heartBeatRunnable, so a restart never leaves two loops running.
        handler.removeCallbacksAndMessages(null);
        if (shouldUploadHeartBeatByApp && shouldUploadHeartBeat) {
            // Posting without delay means enabling beating, or changing the interval, triggers one
            // upload right away before the new spacing applies.
            handler.post(heartBeatRunnable);
        }
    }

    private void uploadHeartBeat() {
        Log.i("upload heart beat");
        LinkClickedEventPayload payload = new LinkClickedEventPayload();
        payload.initiator = new LinkClickedEventPayload.Initiator("AUTO_TRIGGER");
        payload.url = getHeartBeatUrl();
        BotSdk.getInstance().uploadLinkClickedEvent(payload);
    }

    private HeartBeatReporter() {
    }

    public static void checkNeedUploadHeartBeat() {
        checkNeedUploadHeartBeat(BotSdkConstants.CHECK_NEED_HEART_BEAT_URL);
    }

    public static void checkNeedUploadHeartBeat(String url) {
        LinkClickedEventPayload payload = new LinkClickedEventPayload();
        payload.initiator = new LinkClickedEventPayload.Initiator("AUTO_TRIGGER");
        payload.url = url;
        BotSdk.getInstance().uploadLinkClickedEvent(payload);
    }

    public static HeartBeatReporter getInstance() {
        return HeartBeatReportHolder.instance;
    }

    public static void uploadGameTrialPayEvent(String url) {
        LinkClickedEventPayload payload = new LinkClickedEventPayload();
        payload.initiator = new LinkClickedEventPayload.Initiator("AUTO_TRIGGER");
        payload.url = url;
        BotSdk.getInstance().uploadLinkClickedEvent(payload);
    }

    private static class HeartBeatReportHolder {
        /**
         * Holder idiom: the instance is created when getInstance first loads this class, and class
         * initialisation guarantees it is built once.
         */
        private static HeartBeatReporter instance = new HeartBeatReporter();
    }

    public String getHeartBeatUrl() {
        // A null or empty custom URL falls back to the default constant.
        if (TextUtils.isEmpty(heartBeatUrl)) {
            return BotSdkConstants.HEART_BEAT_URL;
        }
        return heartBeatUrl;
    }

    public void setHeartBeatUrl(String heartBeatUrl) {
        this.heartBeatUrl = heartBeatUrl;
    }

    public void setShouldUploadHeartBeat(boolean shouldUploadHeartBeat) {
        this.shouldUploadHeartBeat = shouldUploadHeartBeat;
        resetHeartBeatUploadTask();
    }

    public void setShouldUploadHeartBeatByApp(boolean shouldUploadHeartBeatByApp) {
        this.shouldUploadHeartBeatByApp = shouldUploadHeartBeatByApp;
        Log.i("setshould upload by app");
        resetHeartBeatUploadTask();
    }

    public void setUploadHeartBeatInterval(int interval) {
        // Values below 5 are clamped, so 2 becomes 5 and beats are spaced at least 5 seconds
        // apart.
        if (interval < 5) {
            Log.e("invalid upload interval");
            uploadHeartBeatInterval = 5;
        } else {
            uploadHeartBeatInterval = interval;
        }
        resetHeartBeatUploadTask();
    }
}
