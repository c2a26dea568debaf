package com.branelor.modules.scaudioplayer;

import android.net.Uri;

import java.io.Serializable;

/**
 * One audio item: what the screen shows and the media it plays.
 */
public class SCAudioPlayerItem implements Serializable {
    String title;
    String subTitle;
    String itemTitle;
    String artWork;
    String imageUrl;
    String mediaUrlString;

    String getAnyMediaUri() {
        return mediaUrlString;
    }

    String getAnyImageUrl() {
        return imageUrl != null ? imageUrl : artWork;
    }

    /**
     * A live stream's URL ends in a path segment with no file extension.
     */
    boolean isStream() {
        String lastSegment = Uri.parse(mediaUrlString).getLastPathSegment();
        return lastSegment == null || !lastSegment.contains(".");
    }
}
