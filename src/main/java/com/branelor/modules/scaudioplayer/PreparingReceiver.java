/*
 * When the preparing broadcast arrives, syncs the buttons and progress through
 * updatePlaybackState, shows the loading indicator and logs the item's media URI at warning level.
 * One instance serves each of the preparing and preparing-state actions.
 */
package com.branelor.modules.scaudioplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

class PreparingReceiver extends BroadcastReceiver {
    final AudioPlayerFragment fragment;

    PreparingReceiver(AudioPlayerFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.updatePlaybackState();
        fragment.progressBar.setVisibility(View.VISIBLE);
        Log.w(getClass().getName(), "MEDIA URL: " + fragment.item.getAnyMediaUri() + " prepairing!");
    }
}
