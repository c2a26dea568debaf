/*
 * When the prepared broadcast arrives, syncs the buttons and progress through updatePlaybackState,
 * hides the loading indicator and logs the item's media URI at warning level. One instance serves
 * each of the prepared and prepared-state actions.
 */
package com.branelor.modules.scaudioplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

class PreparedReceiver extends BroadcastReceiver {
    final AudioPlayerFragment fragment;

    PreparedReceiver(AudioPlayerFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.updatePlaybackState();
        fragment.progressBar.setVisibility(View.INVISIBLE);
        Log.w(getClass().getName(), "MEDIA URL: " + fragment.item.getAnyMediaUri() + " prepaired!");
    }
}
