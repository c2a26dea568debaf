/*
 * Receives the bound SCAudioPlayerService and stores it in the fragment, where the click listeners
 * and updatePlaybackState read it. On connect it gives the service the item title, any artwork
 * already loaded and an intent that reopens the hosting activity with the fragment's arguments,
 * then syncs the UI. On disconnect it clears the reference, so updatePlaybackState falls back to
 * idle values.
 */
package com.branelor.modules.scaudioplayer;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.branelor.FragmentInfo;

class PlayerServiceConnection implements ServiceConnection {
    final AudioPlayerFragment fragment;

    PlayerServiceConnection(AudioPlayerFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        fragment.playerService = ((PlayerBinder) service).getService();

        fragment.playerService.setTitle(fragment.item.title);

        // Artwork that finished loading before the connection is passed here; later loads go
        // through the fragment's setArtwork.
        if (fragment.artwork != null) {
            fragment.playerService.setArtwork(fragment.artwork);
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("ARG_PLAYER_ITEM", fragment.item);
        new FragmentInfo(AudioPlayerFragment.class.getName(), bundle);
        Intent songIntent = new Intent(fragment.getActivity(), fragment.getActivity().getClass());
        songIntent.putExtras(fragment.getArguments());
        // NEW_TASK is required when an activity is started from a non-activity context, and
        // SINGLE_TOP reuses an instance already at the top.
        songIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        fragment.playerService.setLaunchIntent(songIntent);

        fragment.updatePlaybackState();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        fragment.playerService = null;
        fragment.updatePlaybackState();
    }
}
