/*
 * Only asks the service to stop. The play icon and timer change through PlaybackStoppedReceiver or
 * a later updatePlaybackState.
 */
package com.branelor.modules.scaudioplayer;

import android.view.View;

class StopClickListener implements View.OnClickListener {
    final AudioPlayerFragment fragment;

    StopClickListener(AudioPlayerFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.playerService.stop();
    }
}
