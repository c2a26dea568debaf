/*
 * Picks one of three actions from the service state. When nothing is playing, it plays the item.
 * When other media is playing, it switches to the item; when the item itself is playing, it
 * pauses. So a tap while another track plays replaces that track rather than pausing it.
 */
package com.branelor.modules.scaudioplayer;

import android.view.View;

/**
 * Toggles playback of the fragment's item.
 */
class PlayClickListener implements View.OnClickListener {
    final AudioPlayerFragment fragment;

    PlayClickListener(AudioPlayerFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {

        if (!fragment.playerService.isPlaying()) {
            fragment.playerService.play(this.fragment.item.getAnyMediaUri(), true);
        } else {
            if (fragment.hasMediaMismatch()) {
                fragment.playerService.play(fragment.item.getAnyMediaUri(), true);
            } else {
                fragment.playerService.pause(true);
            }
        }
    }
}
