/*
 * Asks the service to fast-forward the item's media, then refreshes the labels and seek bar so the
 * new position shows at once.
 */
package com.branelor.modules.scaudioplayer;

import android.view.View;

class FastForwardClickListener implements View.OnClickListener {
    final AudioPlayerFragment fragment;

    FastForwardClickListener(AudioPlayerFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.playerService.fastForward(fragment.item.getAnyMediaUri());
        fragment.refreshProgress();
    }
}
