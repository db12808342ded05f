/*
 * setVideoPath parses the URI and calls openVideo, which releases any player, requests audio focus
 * and builds a new IjkMediaPlayer. Its four callbacks are one PlayerCallbacks that reaches this
 * view through listenerHolder, and prepareAsync moves currentState to PREPARING. start, pause and
 * seekTo act on the player only in a playback state, but they always record targetState or
 * seekWhenPrepared so onPrepared can seek and start later. currentState follows the player,
 * targetState is what callers asked for, and completion and error set both.
 */
package com.views.medias;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.Map;

import com.android.vod.hd.R;
import com.rendara.utils.AppAdapter;

import common.ListenerHolder;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video view over an IMediaPlayer. Calls made before the player is prepared are kept as targets
 * (start, seek) and applied when it is.
 */
public class IjkVideoView extends FrameLayout {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    public IMediaPlayer mediaPlayer;
    public int currentState = STATE_IDLE;
    public int targetState = STATE_IDLE;
    public Context appContext;
    /**
     * Request headers for the next data source.
     */
    public Map<String, String> headers;
    public int aspectRatio = RenderView.AR_16_9_FIT_PARENT;
    public RenderView renderView;
    public ListenerHolder listenerHolder;
    public Uri uri;
    /**
     * Milliseconds to seek to once prepared; 0 means none, so a request for 0 made before
     * preparation is not replayed.
     */
    public int seekWhenPrepared;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnErrorListener onErrorListener;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context.getApplicationContext();
        renderView = new RenderView(context);
        // the ratio last chosen on the detail page (its 4:3 / 16:9 buttons save it)
        int saved = AppAdapter.getInstance().getInt(context.getString(R.string.app_resolution));
        // A stored 0 means no choice was saved, which keeps the 16:9 default.
        if (saved != 0) aspectRatio = saved;
        renderView.setAspectRatio(aspectRatio);
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        listenerHolder = new ListenerHolder();
        // The same holder is passed to each player's PlayerCallbacks in openVideo.
        listenerHolder.listener = this;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setVideoPath(String path) {
        uri = Uri.parse(path);
        // A new source drops any seek still pending for the previous one.
        seekWhenPrepared = 0;
        openVideo();
    }

    private void openVideo() {
        // Releasing first keeps one player at a time; release also abandons the audio focus that
        // is requested again just below.
        release();
        ((AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE))
                .requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        PlayerCallbacks callbacks = new PlayerCallbacks(listenerHolder);
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnPreparedListener(callbacks);
        mediaPlayer.setOnCompletionListener(callbacks);
        mediaPlayer.setOnInfoListener(callbacks);
        mediaPlayer.setOnErrorListener(callbacks);
        try {
            mediaPlayer.setDataSource(appContext, uri, headers);
            mediaPlayer.prepareAsync();
            // Set only after both calls succeed; on a caught failure onError sets ERROR instead.
            currentState = STATE_PREPARING;
        } catch (IOException | IllegalArgumentException e) {
            // Setup failures take the same path as player errors, so the view's error listener
            // sees them with MEDIA_ERROR_UNKNOWN.
            callbacks.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            ((AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
        }
    }

    /**
     * The playback states are PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED; this view forwards
     * start, pause, seek and position queries to the player only in these.
     */
    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        // Recorded even when the player is not ready, so onPrepared starts playback later.
        targetState = STATE_PLAYING;
    }

    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        // Recording PAUSED keeps onPrepared from starting a player that is still preparing.
        targetState = STATE_PAUSED;
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            // Example: seekTo(30000) while PREPARING stores 30000; onPrepared then calls
            // seekTo(30000) again, which now reaches the player and clears it.
            seekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        // Returns -1 until the player is in a playback state, while getCurrentPosition returns 0
        // then.
        return isInPlaybackState() ? (int) mediaPlayer.getDuration() : -1;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    /**
     * Passes the player's callbacks to the view in the holder; once the holder is cleared they
     * reach nothing.
     */
    public static final class PlayerCallbacks implements IMediaPlayer.OnPreparedListener,
            IMediaPlayer.OnCompletionListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnErrorListener {
        public final ListenerHolder holder;

        public PlayerCallbacks(ListenerHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onPrepared(IMediaPlayer mp) {
            IjkVideoView view = (IjkVideoView) holder.listener;
            if (view == null) {
                return;
            }
            // Set before the listeners run, so a prepared listener already sees a playback state
            // and can call start or seekTo directly.
            view.currentState = STATE_PREPARED;
            if (view.onPreparedListener != null) {
                view.onPreparedListener.onPrepared(mp);
            }
            // The pending seek is applied before the deferred start.
            if (view.seekWhenPrepared != 0) {
                view.seekTo(view.seekWhenPrepared);
            }
            if (view.targetState == STATE_PLAYING) {
                view.start();
            }
        }

        @Override
        public void onCompletion(IMediaPlayer mp) {
            IjkVideoView view = (IjkVideoView) holder.listener;
            if (view == null) {
                return;
            }
            view.currentState = STATE_PLAYBACK_COMPLETED;
            // start still works afterwards, since PLAYBACK_COMPLETED counts as a playback state.
            view.targetState = STATE_PLAYBACK_COMPLETED;
            if (view.onCompletionListener != null) {
                view.onCompletionListener.onCompletion(mp);
            }
        }

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            IjkVideoView view = (IjkVideoView) holder.listener;
            // False unless a view and an info listener exist and the listener returns true.
            return view != null && view.onInfoListener != null && view.onInfoListener.onInfo(mp, what, extra);
        }

        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            IjkVideoView view = (IjkVideoView) holder.listener;
            if (view == null) {
                // With no view in the holder, the error is reported as handled.
                return true;
            }
            view.currentState = STATE_ERROR;
            view.targetState = STATE_ERROR;
            // With both states at ERROR, later start, pause and seekTo calls skip the player; this
            // returns the listener's result, or false without one.
            return view.onErrorListener != null && view.onErrorListener.onError(mp, what, extra);
        }
    }
}
