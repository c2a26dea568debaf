/*
 * Asks the service to rewind, then refreshes the labels and seek bar so the new position shows at
 * once. Unlike fast-forward, no media URI is passed.
 */
package com.branelor.modules.scaudioplayer;

import android.view.View;

class RewindClickListener implements View.OnClickListener {
    final AudioPlayerFragment fragment;

    RewindClickListener(AudioPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.playerService.rewind();
        fragment.refreshProgress();
    }
}
