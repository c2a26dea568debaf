/*
 * Receiver for the service's network broadcast. It holds the fragment it serves, hides that
 * fragment's progress bar, then has the fragment refresh its playback state.
 */
package com.branelor.modules.scaudioplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class NetworkReceiver extends BroadcastReceiver {
    final AudioPlayerFragment fragment;

    NetworkReceiver(AudioPlayerFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // No connection, nothing will be prepared: hide progress bar
        fragment.progressBar.setVisibility(View.INVISIBLE);
        fragment.updatePlaybackState();
    }
}
