/*
 * Checks, under Robolectric, that an item counts as a stream only when its media URL has no file
 * extension, and how it picks an image URL.
 */
package com.branelor.modules.scaudioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SCAudioPlayerItemTest {

    @Test
    public void aStreamIsAUrlWithNoFileExtension() {
        SCAudioPlayerItem item = new SCAudioPlayerItem();
        // A URL whose last path segment has no extension is a stream.
        item.mediaUrlString = "http://localhost:8000/live";
        assertTrue(item.isStream());
        item.mediaUrlString = "http://localhost:8000/music/song.mp3";
        assertFalse(item.isStream());
    }

    @Test
    public void imageUrlComesBeforeArtwork() {
        SCAudioPlayerItem item = new SCAudioPlayerItem();
        item.artWork = "file:///artwork.png";
        assertEquals("file:///artwork.png", item.getAnyImageUrl());
        // Once imageUrl is set, getAnyImageUrl returns it instead of artWork.
        item.imageUrl = "file:///image.png";
        assertEquals("file:///image.png", item.getAnyImageUrl());
    }
}
