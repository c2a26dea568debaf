/*
 * On each state-change broadcast, refreshes only the position labels and seek bar through
 * refreshProgress. The play icon and timer are left to updatePlaybackState and the other
 * receivers.
 */
package com.branelor.modules.scaudioplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlaybackStateReceiver extends BroadcastReceiver {
    final AudioPlayerFragment fragment;

    PlaybackStateReceiver(AudioPlayerFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.refreshProgress();
    }
}
