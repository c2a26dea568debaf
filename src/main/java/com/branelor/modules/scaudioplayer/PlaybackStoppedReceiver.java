/*
 * On the stopped broadcast, resets the play button to the tinted play icon, cancels the progress
 * timer and redraws the position from the service. It skips updatePlaybackState's media-mismatch
 * check, so the button resets even when the service holds other media.
 */
package com.branelor.modules.scaudioplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlaybackStoppedReceiver extends BroadcastReceiver {
    final AudioPlayerFragment fragment;

    PlaybackStoppedReceiver(AudioPlayerFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Playback stopped, update UI
        fragment.playButton.setImageResource(R.drawable.scaudioplayer_play_alpha);
        ButtonTintHelper.tint(fragment.accentColor, fragment.playButton);
        fragment.stopProgressTimer();
        fragment.refreshProgress();
    }
}
