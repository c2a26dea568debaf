/*
 * Shows an alert dialog in the fragment's activity for each error broadcast, without changing
 * playback state or the controls.
 */
package com.branelor.modules.scaudioplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

// Notify all failures / errors
class ErrorReceiver extends BroadcastReceiver {
    final AudioPlayerFragment fragment;

    ErrorReceiver(AudioPlayerFragment fragment) {

        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Show the message passed with the intent, or the generic media error
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getActivity());
        // The extra carries a string resource id. When it is absent, its default of 0 is replaced
        // by the generic media error, so the dialog always has a message.
        int messageId = intent.getIntExtra("EXTRA_NO_INTERNET_CONNECTION", 0);
        messageId = messageId == 0 ? R.string.scaudioplayer_media_error : messageId;
        dialogBuilder.setMessage(messageId);
        dialogBuilder.create().show();
    }
}
