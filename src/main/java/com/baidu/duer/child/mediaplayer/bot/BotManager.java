/*
 * Singleton that owns the app's link to the bot SDK. initSDK initialises and registers with the
 * SDK, and BotMessageListener marks the bot ready when registration succeeds. Speech goes through
 * textToSpeech, which speaks only while ready. It throttles repeats with three pieces of state:
 * the current speaking text, a main-thread handler that clears that text, and a next-allowed time.
 * The token taken from incoming intents is kept here for other code to read.
 */
package com.baidu.duer.child.mediaplayer.bot;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import common.core.base.app.utils.LogUtils;

import com.baidu.duer.bot.BotMessageProtocol;
import com.baidu.duer.botsdk.BotSdk;
import com.baidu.duer.botsdk.IDialogStateListener;

public class BotManager {
    private static BotManager mInstance = new BotManager();
    private Application mCtx;
    private String TAG = BotManager.class.getSimpleName();
    /**
     * Set only after every init step succeeds, so a failed initSDK can be retried by calling it
     * again.
     */
    private volatile boolean mHasInit = false;
    public volatile boolean mBotIsReady = false;    //bot 注册成功之后才为true
    private static long SPEECHING_DURATION = 1000; // 1s
    private String mToken = "";
    private long mLastSpeechTime = 0;
    private String mSpeechingText;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mClearSpeechingRunnable;

    public static BotManager getInstance() {
        return mInstance;
    }

    private BotManager() {
    }

    private synchronized String getSpeechingText() {
        return mSpeechingText;
    }


    private synchronized void setSpeechingText(String speechingText) {
        mSpeechingText = speechingText;
    }


    public void clearTts() {
        stopTts();
        setSpeechingText("");
    }

    public Application getApplication() {
        return mCtx;
    }

    public Context getContext() {
        // Requires initSDK to have run first; before that mCtx is null and this call throws
        // NullPointerException.
        return mCtx.getApplicationContext();
    }

    public String getToken() {
        return mToken;
    }


    /**
     * The application is stored on every call, even when init is skipped.
     */
    public void initSDK(Application application) {
        LogUtils.debug("BotManager initSDK, " + mHasInit);
        mCtx = application;
        if (!mHasInit) {
            try {
                BotSdk.getInstance().init(mCtx);
                BotSdk.enableLog(true);

                // Each registration uses two fresh random challenges, each sent with its signature
                // from BotSDKUtils.sign.
                String rand1 = BotConstants.RANDOM1_PREFIX + Math.random();
                String rand2 = BotConstants.RANDOM2_PREFIX + Math.random();
                BotSdk.getInstance().register(BotMessageListener.getInstance(),
                        BotConstants.BOTID, rand1,
                        BotSDKUtils.sign(rand1), rand2, BotSDKUtils.sign(rand2));
                BotSdk.getInstance().setDialogStateListener(new IDialogStateListener() {
                    @Override
                    public void onDialogStateChanged(DialogState dialogState) {
                        LogUtils.debug("onDialogStateChanged " + dialogState.name());
                    }
                });
                BotSdk.enableLog(false);
                // When run, it drops any other queued copies of itself and clears the speaking
                // text, so the same text can be spoken again.
                mClearSpeechingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.debug("mClearSpeechingRunnable is called]");
                        mHandler.removeCallbacks(mClearSpeechingRunnable);
                        setSpeechingText("");
                    }
                };
                mHasInit = true;
            } catch (Throwable throwable) {
                LogUtils.error(" bot init exception:" + throwable.getMessage());
            }
        }
    }


    public synchronized boolean isReady() {
        return mBotIsReady;
    }

    //bot 注册成功之后才为true
    public synchronized void setBotReady() {
        mBotIsReady = true;
    }

    public void stopTts() {
        // Before registration succeeds, no interrupt is sent.
        if (mBotIsReady) {
            BotSdk.getInstance().triggerDuerOSCapacity(BotMessageProtocol.DuerOSCapacity
                    .AI_DUER_SHOW_INTERRPT_TTS, null);
        }
    }

    /**
     * tts message, bot service has to wait for bot ready
     */
    public void textToSpeech(String text) {
        // Example: a request at elapsed time 5000 ms sets the next allowed time to 6000, so any
        // call before 6000 is dropped. Text equal to the current speaking text is also dropped
        // until the clear runnable or clearTts empties it.
        if (mBotIsReady && !TextUtils.isEmpty(text) && SystemClock.elapsedRealtime() >= mLastSpeechTime) {
            if (text.equals(getSpeechingText())) {
                return;
            }
            setSpeechingText(text);
            //清除 语音的等待队列，保证语音一直会朗读
            mHandler.postDelayed(mClearSpeechingRunnable, SPEECHING_DURATION);
            stopTts();
            BotSdk.getInstance().speakRequest(text);
            mLastSpeechTime = SystemClock.elapsedRealtime() + SPEECHING_DURATION;
        }
    }


    public void updateToken(String token) {
        mToken = token;
    }

}
