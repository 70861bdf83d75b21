package com.zalrotra.utilities;

import android.content.Context;
import android.media.MediaPlayer;

public final class SoundPlayer {
    /**
     * Plays a raw sound once and releases the player when it ends.
     */
    public static void play(Context context, int resId) {
        MediaPlayer player = MediaPlayer.create(context, resId);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }
}
