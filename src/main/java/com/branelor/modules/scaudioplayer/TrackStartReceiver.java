/*
 * Receiver that holds the fragment it serves and, on each broadcast it is registered for, asks
 * that fragment to refresh its playback state. It applies no filter of its own.
 */
package com.branelor.modules.scaudioplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TrackStartReceiver extends BroadcastReceiver {
    final AudioPlayerFragment fragment;

    TrackStartReceiver(AudioPlayerFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Playback started or resumed, update UI
        fragment.updatePlaybackState();
    }
}
