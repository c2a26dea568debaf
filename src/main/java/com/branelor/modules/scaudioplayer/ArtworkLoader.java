/*
 * Opens one artwork image on a background thread and also makes a copy scaled to a fixed width for
 * the background. Callers set the context and the callback before execute. onPreExecute tells the
 * callback to reset, doInBackground decodes and scales, and onPostExecute hands both bitmaps back
 * on the UI thread.
 */
package com.branelor.modules.scaudioplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads the artwork image from its URL, and a copy scaled down to the given width for the
 * background.
 */
class ArtworkLoader extends AsyncTask<String, Void, Bitmap> {
    private final int width;
    /**
     * Needed for any URL not starting with http, which is read through this context's content
     * resolver.
     */
    private Context context;
    private ArtworkCallback callback;
    private Bitmap backgroundBitmap;

    ArtworkLoader(int width) {
        this.width = width;
    }

    void setContext(Context context) {
        this.context = context;
    }

    void setCallback(ArtworkCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onArtworkReset();
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        String url = urls[0];
        // With no URL nothing is read, and the callback gets null for both bitmaps.
        if (url == null) {
            return null;
        }
        // http(s) is read directly; file:, content: and android.resource: through the resolver.
        try (InputStream in = url.startsWith("http")
                ? new URL(url).openStream()
                : context.getContentResolver().openInputStream(Uri.parse(url))) {
            // decodeStream gives null when the bytes are not an image, and then no background copy
            // is made.
            Bitmap mainBitmap = BitmapFactory.decodeStream(in);
            if (mainBitmap != null) {
                // Keeps the aspect ratio at the target width in integer math: a 40 by 20 image at
                // width 70 gives 20 * 70 / 40 = 35. The floor of 1 stops a very wide image from
                // asking createScaledBitmap for a height of 0, which it rejects.
                int height = Math.max(1, mainBitmap.getHeight() * width / mainBitmap.getWidth());
                backgroundBitmap = Bitmap.createScaledBitmap(mainBitmap, width, height, true);
            }
            return mainBitmap;
        } catch (IOException | RuntimeException e) {
            // Unreachable URLs and missing files end here, so the callback sees the same null as
            // when there is no image.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap mainBitmap) {
        callback.onArtworkLoaded(mainBitmap, backgroundBitmap);
    }
}
