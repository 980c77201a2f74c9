/*
 * Stand-in for the maker's music helper (com.dahua.mobile.utility.music.DHMusicPlayer, not published): a thin
 * wrapper of android.media.MediaPlayer that plays one sound file. If the file can't be opened it plays nothing.
 */
package com.dahua.mobile.utility.music;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;

public class DHMusicPlayer {
    private MediaPlayer mPlayer;

    public DHMusicPlayer(Context context, boolean loop, String path) {
        mPlayer = MediaPlayer.create(context, Uri.fromFile(new File(path)));
        if (mPlayer != null) {
            mPlayer.setLooping(loop);
        }
    }

    /** Plays from where the last stop left it (the start), over and over if loop. */
    public void playRing(boolean loop) {
        if (mPlayer != null) {
            mPlayer.setLooping(loop);
            mPlayer.start();
        }
    }

    public void stopRing() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            mPlayer.seekTo(0);
        }
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
