/*
 * Drives a real SCAudioPlayerService built by Robolectric, with SONG and OTHER registered through
 * the helpers shared with AudioPlayerFragmentTest. Each test starts with SONG already playing for
 * one idle second. Positions are read in milliseconds and divided by 1000 to compare whole
 * seconds, and idle calls let the service act before the next check.
 */
package com.branelor.modules.scaudioplayer;

import static com.branelor.modules.scaudioplayer.AudioPlayerFragmentTest.addMedia;
import static com.branelor.modules.scaudioplayer.AudioPlayerFragmentTest.SONG;
import static com.branelor.modules.scaudioplayer.AudioPlayerFragmentTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SCAudioPlayerServiceTest {
    static final String OTHER = "http://localhost/music/other.mp3";

    SCAudioPlayerService service;

    @Before
    public void setUp() {
        service = Robolectric.buildService(SCAudioPlayerService.class).create().get();
        addMedia(SONG);
        addMedia(OTHER);
        service.play(SONG, false);
        idle(1000);
    }

    @Test
    public void playResumesTheSameMediaAndPreparesOtherMedia() {
        idle(20000);
        service.pause(true);
        // new String(SONG) is a separate object with equal text, so resuming at 20 s shows the
        // service matches media by content, not by reference.
        service.play(new String(SONG), false);
        assertTrue(service.isPlaying());
        assertEquals(20, service.getCurrentPosition() / 1000);

        service.play(OTHER, false);
        // Switching media does not play at once; OTHER starts at 0 only after another idle second.
        assertFalse(service.isPlaying());
        idle(1000);
        assertTrue(service.isPlaying());
        assertEquals(0, service.getCurrentPosition() / 1000);
    }

    @Test
    public void rewindAndFastForwardStayWithinTheMedia() {
        idle(3000);
        // After 3 s of play, rewind lands on 0, never a negative position.
        service.rewind();
        idle(0);
        assertEquals(0, service.getCurrentPosition() / 1000);
        // fastForward given OTHER while SONG plays leaves the position at 0.
        service.fastForward(OTHER);
        idle(0);
        assertEquals(0, service.getCurrentPosition() / 1000);
        service.seekTo(195000);
        idle(0);
        service.fastForward(SONG);
        idle(0);
        // From 195000 ms, fastForward stops at 200000, which the test expects to be the end of
        // SONG.
        assertEquals(200000, service.getCurrentPosition());
    }
}
