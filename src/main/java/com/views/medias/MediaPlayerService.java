package com.views.medias;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Keeps the player that plays on while no view shows it.
 */
public final class MediaPlayerService {
    public static IMediaPlayer mediaPlayer;
}
