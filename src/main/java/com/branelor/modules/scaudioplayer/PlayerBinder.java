package com.branelor.modules.scaudioplayer;

import android.os.Binder;

/**
 * Hands the bound client the service itself.
 */
public class PlayerBinder extends Binder {
    private final SCAudioPlayerService service;

    PlayerBinder(SCAudioPlayerService service) {
        this.service = service;
    }

    public SCAudioPlayerService getService() {
        return service;
    }
}
