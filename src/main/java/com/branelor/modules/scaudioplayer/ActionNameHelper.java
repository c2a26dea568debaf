/*
 * Builds each broadcast action name the player service sends by putting the app's package name
 * before ".scaudioplayer." and a fixed suffix, so a sender and a receiver asking here for the same
 * event get the same string. For a package com.branelor, getErrorAction gives
 * com.branelor.scaudioplayer.ERROR.
 */
package com.branelor.modules.scaudioplayer;

import android.content.Context;

/**
 * Names of the broadcasts the player service sends: the package name plus a fixed suffix.
 */
final class ActionNameHelper {

    /**
     * No instances; only the static name builders are used.
     */
    private ActionNameHelper() {
    }

    /**
     * The package prefix keeps these names apart from those of any other app that includes the
     * same player.
     */
    private static String getAction(Context context, String suffix) {
        return context.getPackageName() + ".scaudioplayer." + suffix;
    }

    static String getPreparingAction(Context context) {
        return getAction(context, "PREPARING");
    }

    static String getPreparedAction(Context context) {
        return getAction(context, "PREPARED");
    }

    static String getPlaybackStartAction(Context context) {
        return getAction(context, "PLAYBACK_START");
    }

    static String getPreparingStateAction(Context context) {
        return getAction(context, "PREPARING_STATE");
    }

    static String getPreparedStateAction(Context context) {
        return getAction(context, "PREPARED_STATE");
    }

    static String getNetworkAction(Context context) {
        return getAction(context, "NETWORK");
    }

    static String getPlaybackStoppedAction(Context context) {
        return getAction(context, "PLAYBACK_STOPPED");
    }

    static String getBufferingStartAction(Context context) {
        return getAction(context, "BUFFERING_START");
    }

    static String getBufferingEndAction(Context context) {
        return getAction(context, "BUFFERING_END");
    }

    static String getStateChangedAction(Context context) {
        return getAction(context, "STATE_CHANGED");
    }

    static String getErrorAction(Context context) {
        return getAction(context, "ERROR");
    }
}
