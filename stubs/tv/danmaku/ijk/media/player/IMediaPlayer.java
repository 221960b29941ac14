package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's player interface (ijkplayer is not served by any registry): only the
 * listener types the app uses. The app's GenericVideoView is the player behind it and plays through
 * android.media.MediaPlayer.
 */
public interface IMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }
}
