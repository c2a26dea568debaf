/*
 * Shows one audio item, built from the fragment arguments, and drives its playback through a bound
 * SCAudioPlayerService. The service is started and bound in onCreate and unbound in onDestroy.
 * Broadcast receivers are registered in onViewCreated and removed in onDestroyView, where playback
 * is also stopped. The receivers, click listeners and service connection each hold this fragment
 * and call into its package-level fields and methods, mainly updatePlaybackState, refreshProgress
 * and the progress timer. Artwork loads on a background task and reaches the service through
 * setArtwork, or through the service connection if it finished loading before binding.
 */
package com.branelor.modules.scaudioplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branelor.BaseFragment;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

/**
 * Fragment that plays an audio item through SCAudioPlayerService.
 */
public class AudioPlayerFragment extends BaseFragment implements ArtworkCallback {

    /**
     * Keep track of the play service.
     */
    SCAudioPlayerService playerService;
    /*
     * UI elements.
     */
    ImageButton rewindButton, playButton, stopButton, fastForwardButton;
    SeekBar seekBar;
    /**
     * The player item we are working with, built from the fragment arguments.
     */
    SCAudioPlayerItem item;
    /**
     * Used to update progress indicators.
     */
    private Timer progressTimer;
    private boolean resetPending;
    private ImageView artView, backgroundView;
    private TextView positionTextView, durationTextView;
    ProgressBar progressBar;
    /**
     * One receiver instance per broadcast action, each holding this fragment. The preparing and
     * prepared classes are instantiated twice so the plain and state actions each get their own
     * registration. All eleven are unregistered together in onDestroyView.
     */
    private BroadcastReceiver preparingReceiver = new PreparingReceiver(this);
    private BroadcastReceiver preparedReceiver = new PreparedReceiver(this);
    private BroadcastReceiver playbackStartReceiver = new TrackStartReceiver(this);
    private BroadcastReceiver preparingStateReceiver = new PreparingReceiver(this);
    private BroadcastReceiver preparedStateReceiver = new PreparedReceiver(this);
    private BroadcastReceiver networkReceiver = new NetworkReceiver(this);
    private BroadcastReceiver playbackStoppedReceiver = new PlaybackStoppedReceiver(this);
    private BroadcastReceiver bufferingStartReceiver = new BufferingStartReceiver(this);
    private BroadcastReceiver bufferingEndReceiver = new BufferingEndReceiver(this);
    private BroadcastReceiver stateChangedReceiver = new PlaybackStateReceiver(this);
    private BroadcastReceiver errorReceiver = new ErrorReceiver(this);
    /**
     * Bitmap holding artwork.
     */
    Bitmap artwork;
    /**
     * Background thread handling artwork loading and processing.
     */
    private ArtworkLoader artworkLoader;
    /**
     * Choosen accent color, used by media controls.
     */
    int accentColor;
    /**
     * Indicates player service binding status.
     */
    private boolean serviceBound;

    /**
     * Stops any running timer first, so repeated calls from updatePlaybackState while playing
     * leave only one timer. The new timer runs ProgressTimerTask on its own thread straight away
     * and then every 500 ms.
     */
    final void startProgressTimer() {
        stopProgressTimer();
        progressTimer = new Timer();
        progressTimer.scheduleAtFixedRate(new ProgressTimerTask(this), 0, 500);
    }

    /**
     * Does nothing when no timer is running. Nulling the field lets later calls see that the timer
     * is already cancelled.
     */
    final void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Syncs the play icon, progress timer, seek bar and time labels with the service. With no
     * service bound, every value stays zero and the play icon shows. When the service holds media
     * other than this item, it returns before touching any view, so the UI keeps its previous
     * state. Otherwise the controls are enabled and live values are read.
     */
    final void updatePlaybackState() {
        boolean isPlaying = false;
        int maxDuration = 0;
        int curPosition = 0;
        int bufferPosition = 0;

        if (playerService != null) {
            if (hasMediaMismatch()) {
                return;
            }
            setControlsEnabled(true);
            isPlaying = playerService.isPlaying();
            maxDuration = playerService.getDuration();
            curPosition = playerService.getCurrentPosition();
            bufferPosition = playerService.getBufferPercentage();
        }
        // Switch main button.
        if (isPlaying) {
            // Called on every update while playing; startProgressTimer replaces the old timer
            // rather than adding a second one.
            startProgressTimer();
            // Stop icon.
            if (item.isStream()) {
                // Streams get a stop icon instead of pause, in line with onCreateView hiding the
                // seek and skip controls for streams.
                playButton.setImageResource(R.drawable.scaudioplayer_stop_alpha);
                ButtonTintHelper.tint(accentColor, playButton);
            } else {
                playButton.setImageResource(R.drawable.scaudioplayer_pause_alpha);
                ButtonTintHelper.tint(accentColor, playButton);
            }
        } else {
            // Not playing, including when no service is bound, so progress ticks end.
            stopProgressTimer();
            // Play icon.
            playButton.setImageResource(R.drawable.scaudioplayer_play_alpha);
            ButtonTintHelper.tint(accentColor, playButton);
        }
        // Update seek bar and timers.
        seekBar.setMax(maxDuration);
        // Max is set just before this, so the position is checked against the current duration and
        // not a stale maximum.
        seekBar.setProgress(curPosition);
        // Update time bar.
        updateProgressViews(curPosition, maxDuration, bufferPosition);

    }

    /**
     * Adds 0.5 before truncating so the result rounds to the nearest pixel. For example, 70 dp at
     * density 2.0 gives 140.5, which becomes 140 px; at density 1.5 it gives 105.5, which becomes
     * 105 px.
     */
    private static int dpToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Both labels work from whole seconds. For example, a position of 125000 ms and a duration of
     * 300000 ms give 125 s, shown as 02:05, and 175 s left, shown as - 02:55. Minutes do not wrap
     * at an hour, so 65 minutes shows as 65:00.
     */
    private void updateProgressViews(int position, int duration, int bufferPosition) {
        int positionMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(position);
        int positionTotalSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(position);
        int positionSeconds = positionTotalSeconds % 60;
        String positionText = String.format("%02d:%02d", positionMinutes, positionSeconds);
        positionTextView.setText(positionText);

        int durationTotalSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(duration);
        int timeLeftSeconds = (durationTotalSeconds - positionTotalSeconds) % 60;
        int timeLeftMinutes = (durationTotalSeconds - positionTotalSeconds) / 60;
        String timeLeftText = String.format("- %02d:%02d", timeLeftMinutes, timeLeftSeconds);
        durationTextView.setText(timeLeftText);

        // Progress is set here because refreshProgress reaches this method without setting it.
        // Reading it back gives the value the SeekBar kept after clamping to max.
        seekBar.setProgress(position);
        int mediaProgress = seekBar.getProgress();
        int max = seekBar.getMax();
        float bufferProgress = bufferPosition / 100.0F;
        // The buffer percentage is taken of max and added on top of current progress. For example,
        // progress 125000, max 300000 and 50% give 125000 + 150000 = 275000; the SeekBar caps
        // anything past max.
        seekBar.setSecondaryProgress(mediaProgress + (int) (max * bufferProgress));
    }

    /**
     * Keeps the bitmap so PlayerServiceConnection can pass it on if the service connects later. If
     * the service is already connected, it is sent now.
     */
    private void setArtwork(Bitmap bitmap) {
        artwork = bitmap;
        if (playerService != null) {
            playerService.setArtwork(artwork);
        }
    }

    /**
     * Enable/disable player controls.
     */
    private void setControlsEnabled(boolean enabled) {
        rewindButton.setEnabled(enabled);
        playButton.setEnabled(enabled);
        stopButton.setEnabled(enabled);
        fastForwardButton.setEnabled(enabled);
        seekBar.setEnabled(enabled);
    }

    /**
     * Lighter than updatePlaybackState: it updates only the labels and seek bar, with no
     * media-mismatch check and no icon or timer change. With no service bound it shows 00:00 and -
     * 00:00.
     */
    final void refreshProgress() {
        int maxDuration;
        int curPosition;
        int bufferPosition;
        if (playerService != null) {
            maxDuration = playerService.getDuration();
            curPosition = playerService.getCurrentPosition();
            bufferPosition = playerService.getBufferPercentage();
        } else {
            maxDuration = 0;
            curPosition = 0;
            bufferPosition = 0;
        }
        updateProgressViews(curPosition, maxDuration, bufferPosition);
    }

    /**
     * Code to manage Service lifecycle.
     */
    private final ServiceConnection serviceConnection = new PlayerServiceConnection(this);

    /**
     * The flag is set as soon as the bind is requested, so unbindPlayerService will unbind once
     * for it. BIND_AUTO_CREATE creates the service if it is not already running.
     */
    private void bindPlayerService() {
        getActivity().bindService(new Intent(getActivity(), SCAudioPlayerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
    }

    private void unbindPlayerService() {
        // The flag stops a second unbind, which Android rejects with an exception for a connection
        // that is no longer registered.
        if (serviceBound) {
            getActivity().unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Check if the player is currently playing the same media passed in the item
     *
     * @return true if mismatch
     */
    final boolean hasMediaMismatch() {
        // Returns false while no service is bound. TextUtils.equals treats two nulls as equal.
        return (playerService != null) && !TextUtils.equals(item.getAnyMediaUri(), playerService.getMediaUri());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer and the binding belong to the fragment, not the view, so they are released
        // here rather than in onDestroyView.
        stopProgressTimer();
        unbindPlayerService();
    }

    /**
     * Inflating UI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layoutView = (FrameLayout) inflater.inflate(R.layout.scaudioplayer_fragment_module, container, false);

        /*
         * Setting up artwork (default).
         */
        artView = layoutView.findViewById(R.id.imageView);
        backgroundView = layoutView.findViewById(R.id.backgroundImageView);

        /*
         * UI Buttons.
         */
        rewindButton = layoutView.findViewById(R.id.rewindButton);
        playButton = layoutView.findViewById(R.id.playButton);
        stopButton = layoutView.findViewById(R.id.stopButton);
        fastForwardButton = layoutView.findViewById(R.id.fastForwardButton);
        // The accent color is read once from the theme and reused whenever the play icon changes.
        accentColor = ThemeColorHelper.resolveColor(getActivity(), R.attr.colorAccent);
        ButtonTintHelper.tint(accentColor, rewindButton);
        ButtonTintHelper.tint(accentColor, playButton);
        ButtonTintHelper.tint(accentColor, stopButton);
        ButtonTintHelper.tint(accentColor, fastForwardButton);
        // Map SeekBar.
        seekBar = layoutView.findViewById(R.id.seekBar);
        // Map loading indicator and time labels.
        progressBar = layoutView.findViewById(R.id.progressBar);
        positionTextView = layoutView.findViewById(R.id.positionTextView);
        durationTextView = layoutView.findViewById(R.id.durationTextView);

        // If it is a stream, we lock the controls to only be the play/pause
        if (item.isStream()) {
            // Streams keep only the play button: skip, stop, seek bar and time labels are removed
            // from the layout. This relies on onCreate having set item already.
            rewindButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.GONE);
            fastForwardButton.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
            positionTextView.setVisibility(View.GONE);
            durationTextView.setVisibility(View.GONE);
        }

        TextView itemTitle = layoutView.findViewById(R.id.titleTextView);
        TextView itemDetail = layoutView.findViewById(R.id.detailTextView);

        itemTitle.setText(item.title);
        itemDetail.setText(item.subTitle);

        // Each listener holds this fragment and calls playerService directly.
        playButton.setOnClickListener(new PlayClickListener(this));

        rewindButton.setOnClickListener(new RewindClickListener(this));

        fastForwardButton.setOnClickListener(new FastForwardClickListener(this));

        stopButton.setOnClickListener(new StopClickListener(this));

        seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));

        // The indicator starts hidden; the preparing and buffering-start receivers show it.
        progressBar.setVisibility(View.INVISIBLE);

        return layoutView;
    }

    @Override
    public void onArtworkReset() {

    }

    @Override
    public void onArtworkLoaded(Bitmap mainBitmap, Bitmap backgroundBitmap) {
        // Only a non-null main bitmap updates the views. One fade shared by both images starts
        // after a 500 ms delay and lasts 200 ms, and fillAfter keeps the images fully opaque when
        // it ends.
        if (mainBitmap != null) {
            artView.setImageBitmap(mainBitmap);
            backgroundView.setImageBitmap(backgroundBitmap);
            AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
            alpha.setDuration(200);
            alpha.setStartOffset(500);
            alpha.setFillAfter(true);
            artView.startAnimation(alpha);
            backgroundView.startAnimation(alpha);
            // Save the bitmap to use inside the service.
            setArtwork(mainBitmap);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the hosting activity to portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Build the item from the fragment arguments.
        SCAudioPlayerItem newItem = new SCAudioPlayerItem();

        // item is assigned only when arguments exist, and onCreateView, onViewCreated and the
        // service connection all read it, so this fragment must be created with arguments.
        Bundle fragBundle = getArguments();
        if (fragBundle != null) {
            newItem.title = fragBundle.getString("audioDefaultTitle");
            newItem.subTitle = fragBundle.getString("audioDefaultSubtitle");
            // The same artwork argument fills both artWork and imageUrl.
            newItem.artWork = fragBundle.getString("audioDefaultArtwork");
            newItem.imageUrl = fragBundle.getString("audioDefaultArtwork");
            newItem.itemTitle = newItem.title;
            newItem.mediaUrlString = fragBundle.getString("audioUrl");

            this.item = newItem;
            resetPending = false;
        }

        // Ensure the player service is started first time this fragment is created.
        getActivity().startService(new Intent(getActivity(), SCAudioPlayerService.class));
        // Ensure the binding is set up.
        if (!serviceBound) {
            // The binding completes asynchronously through PlayerServiceConnection, so
            // playerService stays null until then.
            bindPlayerService();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The service is usually not connected yet, so the first updatePlaybackState below shows
        // idle defaults; PlayerServiceConnection runs it again once bound.
        super.onViewCreated(view, savedInstanceState);
        // Update UI to match current playback state.
        updatePlaybackState();
        // Image to load as artwork.
        String largeImageUrl = item.getAnyImageUrl();

        /*
         * Prepare a task to get the image if available
         */
        int newWidth = dpToPx(getActivity(), 70.0f);
        // The loader is sized to 70 dp in pixels and reports back through onArtworkLoaded. From
        // Honeycomb on, AsyncTask.execute runs tasks one at a time, so the thread pool executor
        // keeps the loader from queuing behind other tasks.
        artworkLoader = new ArtworkLoader(newWidth);
        artworkLoader.setContext(getActivity());
        artworkLoader.setCallback(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            artworkLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, largeImageUrl);
        } else {
            artworkLoader.execute(largeImageUrl);
        }

        // Bind to track play status.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Action names come from ActionNameHelper for this activity. onDestroyView must unregister
        // these same receiver instances.
        FragmentActivity currentActivity = getActivity();

        String preparingActionName = ActionNameHelper.getPreparingAction(currentActivity);
        broadcastManager.registerReceiver(preparingReceiver, new IntentFilter(preparingActionName));

        String preparedActionName = ActionNameHelper.getPreparedAction(currentActivity);
        broadcastManager.registerReceiver(preparedReceiver, new IntentFilter(preparedActionName));

        String playbackStartActionName = ActionNameHelper.getPlaybackStartAction(getActivity());
        broadcastManager.registerReceiver(playbackStartReceiver, new IntentFilter(playbackStartActionName));

        String preparingStateActionName = ActionNameHelper.getPreparingStateAction(currentActivity);
        broadcastManager.registerReceiver(preparingStateReceiver, new IntentFilter(preparingStateActionName));

        String preparedStateActionName = ActionNameHelper.getPreparedStateAction(currentActivity);
        broadcastManager.registerReceiver(preparedStateReceiver, new IntentFilter(preparedStateActionName));

        String networkActionName = ActionNameHelper.getNetworkAction(currentActivity);
        broadcastManager.registerReceiver(networkReceiver, new IntentFilter(networkActionName));

        String playbackStoppedActionName = ActionNameHelper.getPlaybackStoppedAction(currentActivity);
        broadcastManager.registerReceiver(playbackStoppedReceiver, new IntentFilter(playbackStoppedActionName));

        String bufferingStartActionName = ActionNameHelper.getBufferingStartAction(currentActivity);
        broadcastManager.registerReceiver(bufferingStartReceiver, new IntentFilter(bufferingStartActionName));

        String bufferingEndActionName = ActionNameHelper.getBufferingEndAction(currentActivity);
        broadcastManager.registerReceiver(bufferingEndReceiver, new IntentFilter(bufferingEndActionName));

        String stateChangedActionName = ActionNameHelper.getStateChangedAction(currentActivity);
        broadcastManager.registerReceiver(stateChangedReceiver, new IntentFilter(stateChangedActionName));

        String errorActionName = ActionNameHelper.getErrorAction(currentActivity);
        broadcastManager.registerReceiver(errorReceiver, new IntentFilter(errorActionName));

    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Shows itemTitle, falling back to title; onCreate sets both from the same argument.
        if (visible) {
            String title = item.itemTitle != null ? item.itemTitle : item.title;
            setTitle(title);
        }

    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        /*
         * Remove listeners.
         */
        broadcastManager.unregisterReceiver(preparingReceiver);
        broadcastManager.unregisterReceiver(preparedReceiver);
        broadcastManager.unregisterReceiver(playbackStartReceiver);
        broadcastManager.unregisterReceiver(preparingStateReceiver);
        broadcastManager.unregisterReceiver(preparedStateReceiver);
        broadcastManager.unregisterReceiver(networkReceiver);
        broadcastManager.unregisterReceiver(playbackStoppedReceiver);
        broadcastManager.unregisterReceiver(bufferingStartReceiver);
        broadcastManager.unregisterReceiver(bufferingEndReceiver);
        broadcastManager.unregisterReceiver(stateChangedReceiver);
        broadcastManager.unregisterReceiver(errorReceiver);
        /*
         * Remove and possibly cancel background loader.
         */
        if (artworkLoader != null) {
            // cancel(true) lets the running loader be interrupted. Dropping the reference ends
            // this view's hold on it.
            artworkLoader.cancel(true);
            artworkLoader = null;
        }
        /*
         * Stop the player.
         */
        if (playerService != null) {
            // Leaving the view stops playback, while the service stays started and bound until
            // onDestroy.
            playerService.stop();
        }
        super.onDestroyView();
    }
}
