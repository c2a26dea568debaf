/*
 * Hides the fragment's loading indicator when the buffering-end broadcast arrives, undoing
 * BufferingStartReceiver. It touches only progressBar and leaves the play state and timer alone.
 */
package com.branelor.modules.scaudioplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class BufferingEndReceiver extends BroadcastReceiver {
    final AudioPlayerFragment fragment;

    BufferingEndReceiver(AudioPlayerFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Buffering ended, hide progress bar
        fragment.progressBar.setVisibility(View.INVISIBLE);
    }
}
