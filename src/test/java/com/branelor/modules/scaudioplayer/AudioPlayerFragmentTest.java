/*
 * Robolectric tests that drive MainActivity and its player fragment against a real
 * SCAudioPlayerService, whose binder is handed to the app for bindService. ShadowMediaPlayer
 * simulates playback from the registered media info, and idle advances the main looper's paused
 * clock so that preparation, playback and broadcasts happen. Each test opens the activity with the
 * same extras the app uses, taps the fragment's buttons, and checks texts, icons, visibilities,
 * the service state and its notification.
 */
package com.branelor.modules.scaudioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branelor.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerFragmentTest {
    /**
     * Registered in setUp as 200000 ms of media. Its last segment has an extension, so it is not a
     * stream.
     */
    static final String SONG = "http://localhost/music/song.mp3";

    Application app;
    SCAudioPlayerService service;
    ActivityController<MainActivity> controller;
    AudioPlayerFragment fragment;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric starts no service for bindService, so this instance's binder is registered
        // for its component and the fragment's bind returns this service.
        service = Robolectric.buildService(SCAudioPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SCAudioPlayerService.class), service.onBind(null));
        addMedia(SONG);
        // AsyncTask work runs at once on the calling thread, so ArtworkLoader has decoded before
        // the test goes on; its result arrives when the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Some tests destroy the activity themselves, so it is destroyed here only if it is still
        // alive.
        if (!controller.get().isDestroyed()) {
            controller.destroy();
        }
    }

    static ShadowMediaPlayer.MediaInfo addMedia(String url) {
        // 200000 ms of media that takes 1000 ms of looper time to prepare, hence the one-second
        // idle after each play tap.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(200000, 1000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)), info);
        return info;
    }

    static void idle(long millis) {
        // Advances the paused main looper's clock, running due messages and the simulated playback
        // along with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void open(String url, String artwork) {
        Intent intent = new Intent(app, MainActivity.class).putExtra("audioUrl", url)
                .putExtra("audioDefaultTitle", "Night Song").putExtra("audioDefaultSubtitle", "The Band")
                .putExtra("audioDefaultArtwork", artwork);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Lets pending main-thread work, such as the service connection and the artwork result,
        // run before the fragment is looked up.
        idle(0);
        fragment = (AudioPlayerFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    void playSong() {
        open(SONG, null);
        // One second covers the 1000 ms preparation delay, so the song is playing when this
        // returns.
        tap(fragment.playButton, 1000);
    }

    static void tap(View button, long millis) {
        button.performClick();
        idle(millis);
    }

    String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    boolean timerRunning() {
        // Reads the fragment's private progressTimer field; null is taken to mean no timer.
        return ReflectionHelpers.getField(fragment, "progressTimer") != null;
    }

    @Test
    public void opensTheItemAndBindsTheService() {
        open(SONG, null);
        assertEquals("Night Song", controller.get().getTitle().toString());
        assertEquals("Night Song", text(R.id.titleTextView));
        assertEquals("The Band", text(R.id.detailTextView));
        // Before preparation the service reports 0 for position and duration, so both read zero.
        assertEquals("00:00", text(R.id.positionTextView));
        assertEquals("- 00:00", text(R.id.durationTextView));
        assertEquals(R.drawable.scaudioplayer_play_alpha, icon(fragment.playButton));
        assertSame(service, fragment.playerService);
    }

    @Test
    public void loadsTheArtworkOrKeepsTheDefault() throws Exception {
        File image = File.createTempFile("cover", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 40 by 20 PNG on disk, opened through a file: URI and so through the content
            // resolver.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        open(SONG, Uri.fromFile(image).toString());
        ImageView art = controller.get().findViewById(R.id.imageView);
        assertEquals(40, ((BitmapDrawable) art.getDrawable()).getBitmap().getWidth());
        // The background copy is scaled to the loader's width, here 70, which makes its height 20
        // * 70 / 40 = 35.
        assertEquals(70, ((BitmapDrawable) ((ImageView) controller.get().findViewById(R.id.backgroundImageView)).getDrawable()).getBitmap().getWidth());
        tap(fragment.playButton, 1000);
        // The artwork reached the service through setArtwork, so the foreground notification
        // carries it as its large icon.
        assertNotNull(shadowOf(service).getLastForegroundNotification().getLargeIcon());
        controller.destroy();

        // A file that does not exist makes the loader return null, and the default artwork stays.
        open(SONG, Uri.fromFile(new File(image.getPath() + ".missing")).toString());
        art = controller.get().findViewById(R.id.imageView);
        assertEquals(R.drawable.scaudioplayer_default_artwork, icon(art));
    }

    @Test
    public void playShowsTheSpinnerThenPlaysAndTicks() throws Exception {
        open(SONG, null);
        // Idling 0 leaves the 1000 ms preparation pending, so the spinner is still up.
        tap(fragment.playButton, 0);
        assertEquals(View.VISIBLE, fragment.progressBar.getVisibility());
        idle(1000);
        assertEquals(View.INVISIBLE, fragment.progressBar.getVisibility());
        assertTrue(service.isPlaying());
        assertEquals(R.drawable.scaudioplayer_pause_alpha, icon(fragment.playButton));
        idle(5000);
        // The progress timer runs on its own thread in real time, not on the looper's paused
        // clock. The test waits for a tick, then idles to run the refresh the tick posted to the
        // main looper.
        Thread.sleep(700);
        idle(0);
        assertEquals("00:05", text(R.id.positionTextView));
        // 200000 - 5000 = 195000 ms left, shown as 03:15.
        assertEquals("- 03:15", text(R.id.durationTextView));
    }

    @Test
    public void pausesAndResumesFromTheSamePosition() {
        playSong();
        idle(3000);
        tap(fragment.playButton, 0);
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.scaudioplayer_play_alpha, icon(fragment.playButton));
        assertFalse(timerRunning());
        // Time passes while paused, but the position must stay at 3 seconds.
        idle(5000);
        tap(fragment.playButton, 0);
        assertTrue(service.isPlaying());
        assertEquals("00:03", text(R.id.positionTextView));
    }

    @Test
    public void stopStopsPlayback() {
        playSong();
        tap(fragment.stopButton, 0);
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.scaudioplayer_play_alpha, icon(fragment.playButton));
        assertFalse(timerRunning());
    }

    @Test
    public void rewindAndFastForwardSkipTenSeconds() {
        playSong();
        // 30000 + 10000 = 40000 after fast-forward, then back to 30000 after rewind.
        idle(30000);
        tap(fragment.fastForwardButton, 0);
        assertEquals("00:40", text(R.id.positionTextView));
        tap(fragment.rewindButton, 0);
        assertEquals("00:30", text(R.id.positionTextView));
    }

    @Test
    public void seekBarSeeksTheService() {
        playSong();
        SeekBar.OnSeekBarChangeListener listener = shadowOf(fragment.seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(fragment.seekBar);
        // Touching the thumb stops the timer, so ticks cannot move the thumb while it is held.
        assertFalse(timerRunning());
        fragment.seekBar.setProgress(60000);
        // Release seeks the service to the thumb's 60000 ms; the next idle completes the seek.
        listener.onStopTrackingTouch(fragment.seekBar);
        idle(0);
        assertEquals("01:00", text(R.id.positionTextView));
    }

    @Test
    public void showsPositionRemainingAndBufferedProgress() {
        playSong();
        idle(75000);
        // Called directly with 40 %, a new value, so the service broadcasts a state change.
        service.onBufferingUpdate(null, 40);
        idle(0);
        assertEquals("01:15", text(R.id.positionTextView));
        // 200000 - 75000 = 125000 ms left, shown as 02:05.
        assertEquals("- 02:05", text(R.id.durationTextView));
        assertEquals(200000, fragment.seekBar.getMax());
        // 40 % of the 200000 ms duration is 80000 ms, expected ahead of the played position.
        assertEquals(fragment.seekBar.getProgress() + 80000, fragment.seekBar.getSecondaryProgress());
    }

    @Test
    public void streamShowsOnlyThePlayButtonAndStopIcon() {
        // The last path segment, live, has no dot, so the item counts as a stream.
        String stream = "http://localhost:8000/live";
        addMedia(stream);
        open(stream, null);
        assertEquals(View.GONE, fragment.rewindButton.getVisibility());
        assertEquals(View.GONE, fragment.stopButton.getVisibility());
        assertEquals(View.GONE, fragment.fastForwardButton.getVisibility());
        assertEquals(View.GONE, fragment.seekBar.getVisibility());
        assertEquals(View.VISIBLE, fragment.playButton.getVisibility());
        tap(fragment.playButton, 1000);
        assertEquals(R.drawable.scaudioplayer_stop_alpha, icon(fragment.playButton));
    }

    @Test
    public void otherMediaIsLeftAloneUntilPlayIsTapped() {
        // A distinct String object with the same text, so only equals, not identity, links this
        // media to the item opened next. One second later it is prepared and playing.
        service.play(new String(SONG), false);
        idle(1000);
        open(SONG, null);
        assertEquals(R.drawable.scaudioplayer_pause_alpha, icon(fragment.playButton));
        controller.destroy();

        String other = "http://localhost/music/other.mp3";
        addMedia(other);
        service.play(other, false);
        // Prepared after one second, then played for ten.
        idle(11000);
        open(SONG, null);
        // The screen must show neither the other media's position nor its playing state.
        assertEquals("00:00", text(R.id.positionTextView));
        assertEquals(R.drawable.scaudioplayer_play_alpha, icon(fragment.playButton));
        // Still the very object passed above, so opening the fragment did not call play.
        assertSame(other, service.getMediaUri());
        tap(fragment.playButton, 1000);
        // Identity with the item's own string shows that the tap replaced the other media.
        assertSame(fragment.item.getAnyMediaUri(), service.getMediaUri());
        assertEquals(R.drawable.scaudioplayer_pause_alpha, icon(fragment.playButton));
    }

    @Test
    public void spinnerShowsWhileBuffering() {
        // At 2000 ms of playback the shadow player stalls for 3000 ms, sending buffering start and
        // end info.
        addMedia(SONG).scheduleBufferUnderrunAtOffset(2000, 3000);
        playSong();
        // playSong spent its 1000 ms on preparation; 2500 ms more puts playback past the 2000 ms
        // stall point.
        idle(2500);
        assertEquals(View.VISIBLE, fragment.progressBar.getVisibility());
        idle(3000);
        assertEquals(View.INVISIBLE, fragment.progressBar.getVisibility());
    }

    @Test
    public void errorsShowTheirMessage() {
        // No media info is registered for this URL, so the shadow player refuses the data source
        // and the service reports a media error.
        open("http://localhost/missing.mp3", null);
        tap(fragment.playButton, 0);
        assertEquals(app.getString(R.string.scaudioplayer_media_error),
                dialogMessage());
        controller.destroy();

        // With no active network, play stops before building a player and sends the network and
        // error broadcasts.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        open(SONG, null);
        tap(fragment.playButton, 0);
        assertEquals(View.INVISIBLE, fragment.progressBar.getVisibility());
        assertEquals(app.getString(R.string.scaudioplayer_no_internet_connection),
                dialogMessage());
    }

    @Test
    public void playingShowsTheNotification() {
        playSong();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Night Song", notification.extras.getString(Notification.EXTRA_TITLE));
        // The launch intent reopens MainActivity with the same audioUrl extra.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(SONG, shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("audioUrl"));
        assertFalse(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void leavingStopsPlaybackAndUnbinds() {
        playSong();
        // Takes the activity through its whole exit.
        controller.pause().stop().destroy();
        assertFalse(service.isPlaying());
        assertFalse(timerRunning());
        // One connection was unbound, and the service itself was never stopped.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertNull(shadowOf(app).getNextStoppedService());
        // sendBroadcast returns false when no receiver matches, so every receiver for buffering
        // start has been unregistered.
        assertFalse(LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(ActionNameHelper.getBufferingStartAction(app))));
    }
}
