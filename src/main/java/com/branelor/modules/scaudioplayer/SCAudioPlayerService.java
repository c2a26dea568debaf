/*
 * Owns one MediaPlayer for the current media URI and turns its callbacks into local broadcasts,
 * which bound clients reached through PlayerBinder listen for. play releases any old player and
 * prepares a new one asynchronously; onPrepared marks it prepared and starts it. The prepared flag
 * gates the position, duration, playing and seek calls. The foreground flag records whether
 * showNotification put the service in the foreground, so setArtwork rebuilds only a notification
 * that is showing.
 */
package com.branelor.modules.scaudioplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Plays one media at a time and reports each change through local broadcasts (see
 * ActionNameHelper). While it plays with a notification, it runs in the foreground.
 */
public class SCAudioPlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener {
    private static final String CHANNEL_ID = "scaudioplayer";
    private static final int NOTIFICATION_ID = 1;
    /**
     * Step for rewind and fastForward in milliseconds: 30000 becomes 40000 or 20000.
     */
    private static final int SKIP_MILLIS = 10000;

    private final IBinder binder = new PlayerBinder(this);
    private MediaPlayer player;
    /**
     * True only from onPrepared until the next release. Until then the getters return 0 and seekTo
     * does nothing, so the player is never queried while unprepared.
     */
    private boolean prepared;
    private String mediaUri;
    private int bufferPercentage;
    /**
     * Set by every play call and read when playback starts, so a resume can change whether the
     * notification appears.
     */
    private boolean showNotification;
    /**
     * Set when startForeground runs and cleared by each stopForeground path.
     */
    private boolean foreground;
    private String title;
    private Bitmap artwork;
    private Intent launchIntent;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Resumes the media if it is the one already loaded, else prepares it and plays it once
     * prepared.
     */
    public void play(String uri, boolean showNotification) {
        this.showNotification = showNotification;
        // Same media and a player exists, so no new player is built. While it is still preparing,
        // onPrepared will start it, and the new notification choice applies then.
        if (player != null && uri.equals(mediaUri)) {
            if (prepared) {
                startPlayback();
            }
            return;
        }
        // New media: releasing clears prepared and leaves the foreground before the fields are
        // reset for the new URI.
        releasePlayer();
        mediaUri = uri;
        bufferPercentage = 0;
        // Only http(s) URIs need a connection. Without one, no player is built and clients get the
        // network broadcast plus an error that carries the message's string resource id. mediaUri
        // is already set, but player stays null, so a later play of the same URI tries again.
        if (uri.startsWith("http") && !isConnected()) {
            send(ActionNameHelper.getNetworkAction(this));
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ActionNameHelper.getErrorAction(this))
                    .putExtra("EXTRA_NO_INTERNET_CONNECTION", R.string.scaudioplayer_no_internet_connection));
            return;
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnSeekCompleteListener(this);
        try {
            player.setDataSource(this, Uri.parse(uri));
            // prepareAsync returns at once; onPrepared or onError follows later.
            player.prepareAsync();
            send(ActionNameHelper.getPreparingAction(this));
        } catch (IOException | RuntimeException e) {
            // A data source that cannot be set is handled like a player error: release, then the
            // error and stopped broadcasts.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void pause(boolean keepNotification) {
        if (isPlaying()) {
            player.pause();
        }
        // DETACH leaves the notification on screen while the service leaves the foreground; REMOVE
        // takes the notification away too.
        stopForeground(keepNotification ? STOP_FOREGROUND_DETACH : STOP_FOREGROUND_REMOVE);
        foreground = false;
        send(ActionNameHelper.getPlaybackStoppedAction(this));
    }

    public void stop() {
        releasePlayer();
        send(ActionNameHelper.getPlaybackStoppedAction(this));
    }

    public void rewind() {
        // Clamped at 0: from 4000 ms it seeks to max(0, -6000) = 0. It does nothing unless
        // prepared, because seekTo checks.
        seekTo(Math.max(0, getCurrentPosition() - SKIP_MILLIS));
    }

    /**
     * Acts only when the given media is the one loaded.
     */
    public void fastForward(String uri) {
        // The URI text is compared with equals. From 195000 of 200000 ms it goes to min(200000,
        // 205000) = 200000.
        if (uri.equals(mediaUri)) {
            seekTo(Math.min(getDuration(), getCurrentPosition() + SKIP_MILLIS));
        }
    }

    public void seekTo(int position) {
        if (prepared) {
            // Clients get the preparing-state broadcast now and the prepared-state one from
            // onSeekComplete when the seek lands.
            send(ActionNameHelper.getPreparingStateAction(this));
            player.seekTo(position);
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public int getBufferPercentage() {
        return bufferPercentage;
    }

    public String getMediaUri() {
        return mediaUri;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtwork(Bitmap artwork) {
        this.artwork = artwork;
        // Artwork that arrives after playback has started updates the showing notification.
        // Otherwise it is used the next time a notification is built.
        if (foreground) {
            showNotification();
        }
    }

    public void setLaunchIntent(Intent launchIntent) {
        this.launchIntent = launchIntent;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        send(ActionNameHelper.getPreparedAction(this));
        startPlayback();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player is kept and stays prepared, so a play of the same URI can start it again
        // through startPlayback.
        stopForeground(STOP_FOREGROUND_REMOVE);
        foreground = false;
        send(ActionNameHelper.getPlaybackStoppedAction(this));
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        releasePlayer();
        send(ActionNameHelper.getErrorAction(this));
        send(ActionNameHelper.getPlaybackStoppedAction(this));
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            send(ActionNameHelper.getBufferingStartAction(this));
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            send(ActionNameHelper.getBufferingEndAction(this));
        }
        // false: the info is reported as not handled.
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Broadcasts only when the percentage changes, so repeats of the same value send nothing.
        if (percent != bufferPercentage) {
            bufferPercentage = percent;
            send(ActionNameHelper.getStateChangedAction(this));
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        send(ActionNameHelper.getPreparedStateAction(this));
    }

    private void startPlayback() {
        player.start();
        if (showNotification) {
            showNotification();
        }
        send(ActionNameHelper.getPlaybackStartAction(this));
    }

    private void showNotification() {
        NotificationManager manager = getSystemService(NotificationManager.class);
        // Creating a channel that already exists with this id keeps a single channel, so this runs
        // on every call.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                NotificationManager.IMPORTANCE_LOW));
        Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.scaudioplayer_play_alpha)
                .setContentTitle(title)
                .setLargeIcon(artwork);
        if (launchIntent != null) {
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and gives it the
            // latest launch intent's extras.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launchIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // A repeated startForeground with the same id replaces the notification in place.
        startForeground(NOTIFICATION_ID, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        foreground = true;
    }

    /**
     * Also runs with no player: it still clears prepared and the foreground state, which
     * onDestroy, stop and onError rely on.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        stopForeground(STOP_FOREGROUND_REMOVE);
        foreground = false;
    }

    private boolean isConnected() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Each broadcast carries only its action; clients read the state back through the binder's
     * service.
     */
    private void send(String action) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }
}
