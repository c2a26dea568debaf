package com.branelor.modules.scaudioplayer;

import android.widget.SeekBar;

/**
 * While the thumb is held the progress timer stops; on release the service seeks there.
 */
class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final AudioPlayerFragment fragment;

    ProgressSeekListener(AudioPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        fragment.stopProgressTimer();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        fragment.playerService.seekTo(seekBar.getProgress());
        fragment.updatePlaybackState();
    }
}
