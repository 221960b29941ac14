/*
 * Runs the album "collect" animation on a set of image views and then resets them. The public
 * method builds four animator stages and plays them one after another: a 200 ms wait, a shrinking
 * pulse, a spinning shrink that slides the image toward a target, and a wiggle of a second image.
 * Listeners swap in the collected image after the wait, hide the moving image after the slide, and
 * when the whole set ends or is cancelled they post a delayed handler message and restore every
 * view. The static flag isPlayAlbumAnimation is cleared at that final step.
 */
package com.baidu.duer.child.mediaplayer.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.baidu.duer.desktop_mediaplayer.R;

public class AnimationUtils {

    /**
     * Shared across callers and cleared to false when the animation set ends or is cancelled.
     */
    public static boolean isPlayAlbumAnimation = false;

    /**
     * 收藏动画处理
     *
     * @param context           上下文
     * @param bitmap            播放的bitmap
     * @param imgStart          开始播放
     * @param imgback           背景图
     * @param imgPic            中间图片
     * @param imgEnd            End
     * @param rightTabViewWidth 右边View的宽度
     * @param musicTabHeight    左边View的高度
     * @param libraryTabWidth   中间图标宽度
     * @param libraryTabHeight  中间图标的高度
     * @param margin            间隔边距
     * @param isExpansion       是否是展开状态
     */

    public static void getAnimationSet(final Context context,
                                       final Bitmap bitmap, final ImageView imgStart, final ImageView imgback, final ImageView imgPic, final ImageView imgEnd,
                                       int rightTabViewWidth, int musicTabHeight, int libraryTabWidth, int libraryTabHeight,
                                       int margin, final Handler handler, final Message message, final boolean isExpansion) {


        // The stages start from default view state; only imgStart and imgPic are animated, imgback
        // and imgEnd are only hidden at the end.
        final AnimatorSet snapshotAnimatorSet = getSnapshotAnimatorSet(imgStart, musicTabHeight);
        final AnimatorSet scaleAnimatorSet = getScaleAnimatorSet(imgStart);
        final AnimatorSet translateAnimatorSet = getTranslateAnimatorSet(imgStart, rightTabViewWidth, musicTabHeight, libraryTabWidth, libraryTabHeight, margin);
        final AnimatorSet picAnimatorSet = getPicAnimatorSet(imgPic);

        final AnimatorSet animatorSet = new AnimatorSet();

        // Total running time is about 200 + 600 + 2000 + 5600 = 8400 ms, since each stage waits
        // for the previous one to finish.
        animatorSet.playSequentially(snapshotAnimatorSet, scaleAnimatorSet, translateAnimatorSet, picAnimatorSet);
        animatorSet.start();

        snapshotAnimatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // A null bitmap falls back to the default collect icon, so the moving image is
                // never blank after the first stage.
                if (bitmap == null) {
                    imgStart.setImageResource(R.mipmap.player_album_collect_default);
                } else {
                    imgStart.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        translateAnimatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                imgStart.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

                // Cancel also hides the image so it is not left half-way along its path.
                imgStart.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Both end and cancel run the same cleanup, so a cancelled animation leaves the
                // views in the same state as a finished one.
                doMessageZoomIn(handler, message, isExpansion);

                release();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

                doMessageZoomIn(handler, message, isExpansion);

                release();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            // Undoes every transform the stages applied to imgStart and hides all four views; null
            // checks let callers pass absent views.
            private void release() {

                if (imgStart != null) {
                    imgStart.setRotation(0);
                    imgStart.setScaleX(1);
                    imgStart.setScaleY(1);
                    imgStart.setTranslationX(0);
                    imgStart.setTranslationY(0);
                    imgStart.setImageDrawable(null);
                    imgStart.setVisibility(View.GONE);
                }
                if (imgback != null) {
                    imgback.setVisibility(View.GONE);
                }
                if (imgPic != null) {
                    imgPic.setVisibility(View.GONE);
                }
                if (imgEnd != null) {
                    imgEnd.setVisibility(View.GONE);
                }
                isPlayAlbumAnimation = false;
            }
        });
    }

    private static AnimatorSet getTranslateAnimatorSet(final ImageView playImg, final int rightTabViewWidth,
                                                       final int musicTabHeight, final int libraryTabWidth,
                                                       final int libraryTabHeight, final int margin) {

        // Integer division; for example a right width of 400, icon width 100 and margin 10 give
        // (400 - 100) / 2 - 10 = 140 px.
        final int transX = (rightTabViewWidth - libraryTabWidth) / 2 - margin;
        // For example a tab height of 600, icon height 100 and margin 10 give 600 / 2 - 100 - 10 =
        // 190 px.
        final int transY = musicTabHeight / 2 - libraryTabHeight - margin;

        // The scale starts at 0.4 rather than where the previous stage ended at 0.6, so the image
        // jumps in size when this stage begins.
        final ObjectAnimator scaleX = ObjectAnimator.ofFloat(playImg, "scaleX", 0.4f, 0.08f);
        scaleX.setInterpolator(new LinearInterpolator());
        scaleX.setDuration(1600);

        final ObjectAnimator scaleY = ObjectAnimator.ofFloat(playImg, "scaleY", 0.4f, 0.08f);
        scaleY.setInterpolator(new LinearInterpolator());
        scaleY.setDuration(1600);

        final ObjectAnimator rotation = ObjectAnimator.ofFloat(playImg, "rotation", 0, 360);
        rotation.setInterpolator(new LinearInterpolator());
        // Three repeats mean four turns of 500 ms, 2000 ms in all, matching the two translation
        // animators.
        rotation.setRepeatCount(3);
        rotation.setDuration(500);

        final ObjectAnimator transXAnimator = ObjectAnimator.ofFloat(playImg, "translationX", 0, transX);
        transXAnimator.setInterpolator(new LinearInterpolator());
        transXAnimator.setRepeatMode(ValueAnimator.RESTART);
        transXAnimator.setDuration(2000);

        final ObjectAnimator transYAnimator = ObjectAnimator.ofFloat(playImg, "translationY", 0, transY);
        transYAnimator.setInterpolator(new LinearInterpolator());
        transXAnimator.setRepeatMode(ValueAnimator.RESTART);
        transYAnimator.setDuration(2000);

        final AnimatorSet animatorSet = new AnimatorSet();
        // All five animators start together; the set ends when the longest ones, at 2000 ms,
        // finish.
        animatorSet.play(rotation).with(scaleX).with(scaleY).with(transXAnimator).with(transYAnimator);

        return animatorSet;
    }

    private static AnimatorSet getSnapshotAnimatorSet(final ImageView playImg, int height) {

        // Rotating from 0 to 0 changes nothing visible, so this stage acts as a 200 ms pause
        // before the scale pulse.
        final ObjectAnimator snapshotRotation = ObjectAnimator.ofFloat(playImg, "rotation", 0, 0);
        snapshotRotation.setInterpolator(new LinearInterpolator());
        snapshotRotation.setDuration(200);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(snapshotRotation);

        return animatorSet;
    }

    private static AnimatorSet getScaleAnimatorSet(final ImageView playImg) {
        // Scale passes through 0.9, 0.7, 0.8 and 0.6 evenly over 600 ms, about 200 ms per step.
        final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(playImg, "scaleX", 0.9f, 0.7f, 0.8f, 0.6f);
        scaleXAnimator.setInterpolator(new LinearInterpolator());
        scaleXAnimator.setDuration(600);

        final ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(playImg, "scaleY", 0.9f, 0.7f, 0.8f, 0.6f);
        scaleYAnimator.setInterpolator(new LinearInterpolator());
        scaleYAnimator.setDuration(600);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleXAnimator).with(scaleYAnimator);

        return animatorSet;
    }

    private static AnimatorSet getPicAnimatorSet(final ImageView playImg) {

        final ObjectAnimator rotation = ObjectAnimator.ofFloat(playImg, "rotation", -30, 30);
        rotation.setInterpolator(new LinearInterpolator());
        // Three repeats in reverse mode give four 200 ms swings between -30 and 30 degrees, 800 ms
        // of wiggle.
        rotation.setRepeatCount(3);
        rotation.setRepeatMode(ValueAnimator.REVERSE);
        rotation.setDuration(200);

        // Animating translationX from 0 to 0 holds the image still for 2000 ms between the two
        // wiggles.
        final ObjectAnimator translationX = ObjectAnimator.ofFloat(playImg, "translationX", 0, 0);
        translationX.setInterpolator(new LinearInterpolator());
        translationX.setDuration(2000);

        final ObjectAnimator rotation2 = ObjectAnimator.ofFloat(playImg, "rotation", -30, 30);
        rotation2.setInterpolator(new LinearInterpolator());
        rotation2.setRepeatCount(3);
        rotation2.setRepeatMode(ValueAnimator.REVERSE);
        rotation2.setDuration(200);

        final ObjectAnimator translationX2 = ObjectAnimator.ofFloat(playImg, "translationX", 0, 0);
        translationX2.setInterpolator(new LinearInterpolator());
        translationX2.setDuration(2000);

        final AnimatorSet animatorSet = new AnimatorSet();
        // Wiggle, hold, wiggle, hold: 800 + 2000 + 800 + 2000 = 5600 ms.
        animatorSet.playSequentially(rotation, translationX, rotation2, translationX2);

        return animatorSet;
    }

    private static void doMessageZoomIn(final Handler handler,
                                        final Message message, boolean isExpansion) {
        // Nothing is sent when the handler is null or the view is not expanded; the passed message
        // is not used.
        if (handler != null) {
            if (isExpansion) {
                Message zoomInMessage = handler.obtainMessage(5);
                // Pending messages with what 5 are removed first so only one delayed message is
                // queued at a time; it is delivered after 6000 ms.
                handler.removeMessages(5);
                handler.sendMessageDelayed(zoomInMessage, 6000);
            }
        }
    }

}
