package com.branelor.modules.scaudioplayer;

import android.graphics.Bitmap;

/**
 * Told by ArtworkLoader when it starts and what it loaded.
 */
interface ArtworkCallback {

    void onArtworkReset();

    /**
     * @param mainBitmap       the decoded image, or null when there is none
     * @param backgroundBitmap a copy scaled down to the loader's width
     */
    void onArtworkLoaded(Bitmap mainBitmap, Bitmap backgroundBitmap);
}
