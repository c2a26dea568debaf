/*
 * Shows the fragment's loading indicator when the buffering-start broadcast arrives.
 * BufferingEndReceiver or PreparedReceiver hides it again, and playback state is not touched.
 */
package com.branelor.modules.scaudioplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class BufferingStartReceiver extends BroadcastReceiver {
    final AudioPlayerFragment fragment;

    BufferingStartReceiver(AudioPlayerFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Buffering started, show progress bar
        fragment.progressBar.setVisibility(View.VISIBLE);
    }
}
