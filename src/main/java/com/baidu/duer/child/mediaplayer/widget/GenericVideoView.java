/*
 * Wraps one MediaPlayer per opened url behind the IMediaPlayer type. setVideoPath releases the old
 * player and prepares a new one asynchronously; start and seekTo calls made before preparation are
 * stored and replayed in onPrepared. mCurrentState tracks the lifecycle and gates player calls
 * through isInPlaybackState. Player events update the attached GenericMediaController and the
 * VideoViewCallback, and a main-thread tick reports the position every half second while playing.
 * The display is attached whenever a valid surface exists, so a url may be opened before or after
 * the surface is created.
 */
package com.baidu.duer.child.mediaplayer.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.app.base.util.core.Logger;
import com.baidu.pcdn.EdgeManager;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Plays one url at a time through android.media.MediaPlayer and reports to its VideoViewCallback.
 * Looping is left to the caller: isLoopPlay is only a flag it reads on completion.
 */
public class GenericVideoView extends SurfaceView implements IMediaPlayer, SurfaceHolder.Callback {
    private static final String TAG = "GenericVideoView";
    private static final int PROGRESS_INTERVAL_MS = 500;

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Public and volatile so other threads see the latest state; within this class only
     * stopPlayback sets it back to STATE_IDLE.
     */
    public volatile int mCurrentState = STATE_IDLE;
    public boolean isLoopPlay;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mMediaPlayer;
    /**
     * Pending start: set by start while preparing, and cleared by pause, completion, error and
     * each new url.
     */
    private boolean mStartWhenPrepared;
    /**
     * Pending seek in ms, applied in onPrepared only when greater than zero.
     */
    private int mSeekWhenPrepared;
    /**
     * False until the first real start after each setVideoPath; used to detect a start from zero.
     */
    private boolean mStartedOnce;
    /**
     * Elapsed-realtime ms at open, so onFirstDisplay can report how long preparation took.
     */
    private long mOpenTime;
    private boolean mFullScreen;
    private GenericMediaController mMediaController;
    private VideoViewCallback mCallback;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;

    /**
     * Reposts itself every 500 ms on the main looper until it is removed; pause, completion, error
     * and release remove it.
     */
    private final Runnable mProgressTick = new Runnable() {
        @Override
        public void run() {
            if (mCallback != null) {
                mCallback.onProgressRespond(getCurrentPosition());
            }
            mHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public interface VideoViewCallback {
        void onProgressRespond(int progressMs);

        void onFirstDisplay(String reason);

        void onScaleChange(boolean isFullScreen);

        void onPauseOrStartClick(boolean isPause);

        void onStartPlayFromZero();

        void onStart(IMediaPlayer mp);

        void onPause(IMediaPlayer mp);

        void onPlayerControlVisible(int right, int left, int top);

        void onPlayPreClick();

        void onPlayNextClick();

        void onPlayFailed();

        void onBufferingStart(IMediaPlayer mp);

        void onBufferingEnd(IMediaPlayer mp);

        void onAlbumFolderEndClick();
    }

    public GenericVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setMediaController(GenericMediaController controller) {
        mMediaController = controller;
        controller.attach(this);
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        mCallback = callback;
    }

    VideoViewCallback getVideoViewCallback() {
        return mCallback;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    /**
     * Opens the url; with usedPcdn it is first rewritten to PCDN's local proxy, which leaves it
     * unchanged while PCDN is not initialised.
     */
    public void setVideoPath(String url, boolean usedPcdn) {
        // Releasing first stops the old progress tick and frees the previous player before the
        // per-url fields are reset.
        release();
        String path = usedPcdn ? EdgeManager.urlRewrite(url, EdgeManager.TYPE.VOD, null) : url;
        mOpenTime = SystemClock.elapsedRealtime();
        mStartWhenPrepared = false;
        mSeekWhenPrepared = 0;
        mStartedOnce = false;
        mMediaPlayer = new MediaPlayer();
        // Listeners are set before prepareAsync so no prepared or error event is missed.
        mMediaPlayer.setOnPreparedListener(mp -> onPrepared());
        mMediaPlayer.setOnCompletionListener(mp -> onCompletion());
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> onError(what, extra));
        mMediaPlayer.setOnInfoListener((mp, what, extra) -> onInfo(what));
        try {
            mMediaPlayer.setDataSource(path);
            Surface surface = getHolder().getSurface();
            // With no valid surface yet, surfaceCreated attaches the display later; preparation
            // does not wait for it.
            if (surface != null && surface.isValid()) {
                mMediaPlayer.setDisplay(getHolder());
            }
            mMediaPlayer.prepareAsync();
            // Set only after prepareAsync returns; if setDataSource or prepareAsync throws, the
            // catch moves the state to STATE_ERROR instead.
            mCurrentState = STATE_PREPARING;
        } catch (Exception e) {
            Logger.e(TAG, "open " + path + " failed: " + e);
            onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * True in PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED; start, seekTo, isPlaying,
     * getCurrentPosition and getDuration use the player only in these states.
     */
    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Leaves the player without a display until surfaceCreated sets it again.
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }

    private void onPrepared() {
        mCurrentState = STATE_PREPARED;
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(this);
        }
        if (mCallback != null) {
            // Reports the preparation time in ms as text: opened at 10000 and prepared at 10850
            // gives "850".
            mCallback.onFirstDisplay(String.valueOf(SystemClock.elapsedRealtime() - mOpenTime));
        }
        // The stored seek runs before any deferred start, so playback begins at that position.
        if (mSeekWhenPrepared > 0) {
            mMediaPlayer.seekTo(mSeekWhenPrepared);
        }
        if (mStartWhenPrepared) {
            start();
        } else if (mMediaController != null) {
            // Without a deferred start the controller shows the play label, so the user can start
            // playback by hand.
            mMediaController.showPlayState(false);
        }
    }

    private void onCompletion() {
        mCurrentState = STATE_PLAYBACK_COMPLETED;
        // Clears any pending start; whether to replay, looped or not, is left to the completion
        // listener.
        mStartWhenPrepared = false;
        mHandler.removeCallbacks(mProgressTick);
        if (mMediaController != null) {
            mMediaController.showPlayState(false);
        }
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(this);
        }
    }

    private boolean onError(int what, int extra) {
        Logger.e(TAG, "play error: " + what + ", " + extra);
        mCurrentState = STATE_ERROR;
        mStartWhenPrepared = false;
        mHandler.removeCallbacks(mProgressTick);
        if (mMediaController != null) {
            mMediaController.showError();
        }
        if (mCallback != null) {
            mCallback.onPlayFailed();
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call its
        // completion listener.
        return true;
    }

    private boolean onInfo(int what) {
        if (mCallback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            mCallback.onBufferingStart(this);
        } else if (mCallback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            mCallback.onBufferingEnd(this);
        }
        // Returns false for every info code; only buffering start and end are forwarded.
        return false;
    }

    /**
     * Starts now, or as soon as the url is prepared.
     */
    public void start() {
        if (!isInPlaybackState()) {
            // While preparing, the start is remembered for onPrepared; in idle or error there is
            // nothing to start, so the flag is cleared and the call is dropped.
            mStartWhenPrepared = mMediaPlayer != null && mCurrentState == STATE_PREPARING;
            return;
        }
        if (mMediaPlayer.isPlaying()) {
            return;
        }
        // From zero only on the first start of this url with no pending seek: seekTo(30000) before
        // preparation makes it false, and a resume after pause never counts.
        boolean fromZero = !mStartedOnce && mSeekWhenPrepared == 0;
        mStartedOnce = true;
        mMediaPlayer.start();
        mCurrentState = STATE_PLAYING;
        if (mMediaController != null) {
            mMediaController.showPlayState(true);
        }
        if (mCallback != null) {
            if (fromZero) {
                mCallback.onStartPlayFromZero();
            }
            mCallback.onStart(this);
        }
        // Removing before posting ensures at most one tick loop runs.
        mHandler.removeCallbacks(mProgressTick);
        mHandler.post(mProgressTick);
    }

    public void pause() {
        // Cleared first so that a pause during preparation cancels the deferred start even though
        // nothing is playing yet.
        mStartWhenPrepared = false;
        if (!isPlaying()) {
            return;
        }
        mMediaPlayer.pause();
        mCurrentState = STATE_PAUSED;
        mHandler.removeCallbacks(mProgressTick);
        if (mMediaController != null) {
            mMediaController.showPlayState(false);
        }
        if (mCallback != null) {
            mCallback.onPause(this);
        }
    }

    /**
     * Seeks now, or once the url is prepared.
     */
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
        } else {
            // Before preparation the latest seek wins: seekTo(5000) then seekTo(8000) seeks to
            // 8000 once prepared.
            mSeekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    /**
     * Outside a playback state, this and getDuration report 0 rather than query the player.
     */
    public int getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
    }

    /**
     * Only stores the flag; the MediaPlayer itself is never set to loop.
     */
    public void setLoop(boolean loop) {
        isLoopPlay = loop;
    }

    public void stopPlayback() {
        // Afterwards mMediaPlayer is null, so start is dropped, and any stored seek is reset by
        // the next setVideoPath.
        release();
        mCurrentState = STATE_IDLE;
    }

    private void release() {
        mHandler.removeCallbacks(mProgressTick);
        if (mMediaPlayer != null) {
            // reset then release is allowed from any MediaPlayer state; nulling the field makes
            // isInPlaybackState false.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Reports the switch between full screen (the whole content area) and a smaller player.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        View content = getRootView().findViewById(android.R.id.content);
        // Full screen means at least the content view's size: 1280x800 inside a 1280x800 content
        // view is full, while 640x360 is not; only changes are reported.
        boolean fullScreen = content != null && w >= content.getWidth() && h >= content.getHeight();
        if (fullScreen != mFullScreen) {
            mFullScreen = fullScreen;
            if (mCallback != null) {
                mCallback.onScaleChange(fullScreen);
            }
        }
    }
}
