package com.branelor.modules.scaudioplayer;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

/**
 * At each tick of the progress timer, refreshes the fragment's times and seek bar on the UI thread.
 */
class ProgressTimerTask extends TimerTask {
    final AudioPlayerFragment fragment;
    private final Handler handler = new Handler(Looper.getMainLooper());

    ProgressTimerTask(AudioPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                fragment.refreshProgress();
            }
        });
    }
}
