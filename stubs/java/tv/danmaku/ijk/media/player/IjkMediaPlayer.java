// Stand-in for ijkplayer's IjkMediaPlayer (native, not served by any registry). It decodes and
// draws nothing: prepareAsync opens the URL with the headers it was given and reads the HLS
// playlist (following a master playlist's first variant) for its segments and duration; playing
// is a clock over that duration, ending in completion. A seek loads the segment at the new
// position between info 701 and 702. A failed load reports an error. Callbacks run on the main
// thread.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads no native library and renders nothing, so there is no display, surface or video size as in
 * ijkplayer's player.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService loader = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "IjkMediaPlayer");
        t.setDaemon(true);
        return t;
    });
    private final List<Long> segmentStarts = new ArrayList<>();
    private final List<URL> segments = new ArrayList<>();
    private volatile Map<String, String> headers = new HashMap<>();
    private URL url;
    private long duration, position, startedAt;
    private boolean playing;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnInfoListener infoListener;
    private OnErrorListener errorListener;

    private final Runnable completion = () -> {
        position = duration;
        playing = false;
        if (completionListener != null) {
            completionListener.onCompletion(this);
        }
    };

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        url = new URL(uri.toString());
        updateHeader(headers);
    }

    @Override
    public void updateHeader(Map<String, String> headers) {
        this.headers = headers == null ? new HashMap<>() : new HashMap<>(headers);
    }

    @Override
    public void prepareAsync() {
        loader.execute(() -> {
            try {
                readPlaylist(url);
                handler.post(() -> {
                    if (preparedListener != null) {
                        preparedListener.onPrepared(this);
                    }
                });
            } catch (IOException | RuntimeException e) {
                postError();
            }
        });
    }

    private void readPlaylist(URL playlist) throws IOException {
        String text = new String(load(playlist), StandardCharsets.UTF_8);
        // Only text that starts with #EXTM3U is accepted, so a plain file such as an MP4, which
        // ijkplayer plays through FFmpeg, ends in an error here.
        if (!text.startsWith("#EXTM3U")) {
            throw new IOException("not an HLS playlist: " + playlist);
        }
        long total = 0;
        float segmentSeconds = -1;
        boolean variant = false;
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                variant = true;
            } else if (line.startsWith("#EXTINF:")) {
                segmentSeconds = Float.parseFloat(line.substring(8).split(",")[0]);
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                URL next = new URL(playlist, line);
                if (variant) {
                    readPlaylist(next);
                    return;
                }
                if (segmentSeconds >= 0) {
                    segmentStarts.add(total);
                    segments.add(next);
                    total += (long) (segmentSeconds * 1000);
                    segmentSeconds = -1;
                }
            }
        }
        duration = total;
    }

    private byte[] load(URL source) throws IOException {
        URLConnection c = source.openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            c.setRequestProperty(h.getKey(), h.getValue());
        }
        if (c instanceof HttpURLConnection && ((HttpURLConnection) c).getResponseCode() >= 400) {
            throw new IOException("HTTP " + ((HttpURLConnection) c).getResponseCode() + " for " + source);
        }
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private void postError() {
        handler.post(() -> {
            pause();
            if (errorListener != null) {
                errorListener.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
            }
        });
    }

    private void postInfo(int what) {
        handler.post(() -> {
            if (infoListener != null) {
                infoListener.onInfo(this, what, 0);
            }
        });
    }

    @Override
    public void start() {
        if (!playing) {
            playing = true;
            startedAt = SystemClock.uptimeMillis();
            handler.postDelayed(completion, duration - position);
        }
    }

    @Override
    public void pause() {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(completion);
        }
    }

    @Override
    public void stop() {
        // Stop only pauses and keeps the position, so start resumes without a new prepareAsync,
        // whereas ijkplayer's stop ends playback.
        pause();
    }

    @Override
    public void release() {
        stop();
        handler.removeCallbacksAndMessages(null);
        loader.shutdownNow();
    }

    @Override
    public void seekTo(long msec) {
        boolean wasPlaying = playing;
        pause();
        // The position changes at once and no seek-complete callback follows, whereas ijkplayer
        // seeks asynchronously.
        position = Math.max(0, Math.min(msec, duration));
        if (wasPlaying) {
            start();
        }
        int i = segmentStarts.size() - 1;
        while (i > 0 && segmentStarts.get(i) > position) {
            i--;
        }
        if (i >= 0) {
            URL segment = segments.get(i);
            postInfo(MEDIA_INFO_BUFFERING_START);
            loader.execute(() -> {
                try {
                    load(segment);
                    postInfo(MEDIA_INFO_BUFFERING_END);
                } catch (IOException e) {
                    postError();
                }
            });
        }
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getCurrentPosition() {
        return playing ? Math.min(duration, position + SystemClock.uptimeMillis() - startedAt) : position;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }
}
