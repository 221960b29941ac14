/*
 * Builds its whole control view in code and drives a GenericVideoView. Button clicks call the
 * video view's start and pause or forward to its VideoViewCallback. In turn, the video view calls
 * showPlayState, showError and the other show methods to keep the play label and the status line
 * current. Until a video view is attached, every button click is ignored.
 */
package com.baidu.duer.child.mediaplayer.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The controls over a GenericVideoView: previous, play/pause and next buttons, the loop mark and a
 * status line for loading, errors and the new-user guide. Its own touches (outside the buttons)
 * are left to the OnTouchListener its owner sets.
 */
public class GenericMediaController extends FrameLayout {
    /**
     * The leading CC in each colour is the alpha byte (204 of 255, about 80% opaque), so video
     * shows through the buttons.
     */
    private static final int COLOR_BUTTON = Color.parseColor("#CC37474F");
    private static final int COLOR_PLAYING = Color.parseColor("#CC2E7D32");
    private static final int COLOR_LOOP_ON = Color.parseColor("#CCEF6C00");

    private final TextView mStatus;
    private final LinearLayout mBar;
    private final TextView mPrevious;
    private final TextView mPlayPause;
    private final TextView mNext;
    private final TextView mLoop;
    private GenericVideoView mVideoView;

    public GenericMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Makes the controller consume touches that miss the buttons, so those touches do not pass
        // to views behind it.
        setClickable(true);
        mStatus = new TextView(context);
        mStatus.setTextColor(Color.WHITE);
        mStatus.setTextSize(22);
        addView(mStatus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The bar must exist before the addButton calls below, which append each button to it from
        // left to right.
        mBar = new LinearLayout(context);
        mBar.setGravity(Gravity.CENTER);
        addView(mBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mPrevious = addButton("上一集");
        mPlayPause = addButton("播放");
        mNext = addButton("下一集");
        mLoop = addButton("单曲循环");

        mPrevious.setOnClickListener(v -> {
            GenericVideoView.VideoViewCallback callback = callback();
            if (callback != null) {
                callback.onPlayPreClick();
            }
        });
        mNext.setOnClickListener(v -> {
            GenericVideoView.VideoViewCallback callback = callback();
            if (callback != null) {
                callback.onPlayNextClick();
            }
        });
        mPlayPause.setOnClickListener(v -> {
            if (mVideoView == null) {
                return;
            }
            // Read before toggling: true means this click paused playback, and that value is what
            // the callback receives.
            boolean isPause = mVideoView.isPlaying();
            if (isPause) {
                mVideoView.pause();
            } else {
                mVideoView.start();
            }
            GenericVideoView.VideoViewCallback callback = callback();
            if (callback != null) {
                callback.onPauseOrStartClick(isPause);
            }
        });
    }

    /**
     * Padding and margins are raw pixels, not dp, so the button size varies with screen density.
     */
    private TextView addButton(String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(18);
        button.setGravity(Gravity.CENTER);
        button.setPadding(24, 12, 24, 12);
        button.setBackgroundColor(COLOR_BUTTON);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(12, 12, 12, 12);
        mBar.addView(button, params);
        return button;
    }

    private GenericVideoView.VideoViewCallback callback() {
        return mVideoView == null ? null : mVideoView.getVideoViewCallback();
    }

    /**
     * GenericVideoView.setMediaController calls this; until it runs, mVideoView is null and clicks
     * do nothing.
     */
    void attach(GenericVideoView videoView) {
        mVideoView = videoView;
    }

    /**
     * Hides any loading, error or guide text, because a change of play state means that status no
     * longer applies.
     */
    void showPlayState(boolean playing) {
        mStatus.setVisibility(GONE);
        mPlayPause.setText(playing ? "暂停" : "播放");
        mPlayPause.setBackgroundColor(playing ? COLOR_PLAYING : COLOR_BUTTON);
    }

    private void showStatus(String text) {
        mStatus.setText(text);
        mStatus.setVisibility(VISIBLE);
    }

    public void showLoading() {
        showStatus("加载中…");
    }

    public void showNextLoading() {
        showStatus("即将播放…");
    }

    public void showError() {
        showStatus("播放失败");
    }

    /**
     * Hiding removes the status line whatever it showed, including a loading or error message.
     */
    public void setNewGuidStatus(boolean show) {
        if (show) {
            showStatus("左右滑动切换剧集，点击切换大小屏");
        } else {
            mStatus.setVisibility(GONE);
        }
    }

    /**
     * Hides the buttons (full screen) or shows them again.
     */
    public void hideView(boolean hide) {
        mBar.setVisibility(hide ? GONE : VISIBLE);
    }

    /**
     * The loop mark only shows state and has no click listener, so the owner calls this after
     * changing the loop.
     */
    public void updateLoopButton(boolean isLoop) {
        mLoop.setBackgroundColor(isLoop ? COLOR_LOOP_ON : COLOR_BUTTON);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only the three playback buttons follow the enabled state; the loop mark keeps its own.
        for (View button : new View[]{mPrevious, mPlayPause, mNext}) {
            button.setEnabled(enabled);
        }
    }
}
