/*
 * Wraps MediaPlayer.setSurface for the Adverty video path: it logs the player and surface, then
 * makes the same call with the same arguments.
 */
package com.safedk.android.internal.partials;

import android.media.MediaPlayer;
import android.view.Surface;

import com.safedk.android.utils.Logger;

public class AdvertyVideoBridge {

    public static void MediaPlayerSetSurface(MediaPlayer player, Surface surface) {
        Logger.d("AdvertyVideo|SafeDK: Partial-Video> Lcom/safedk/android/internal/partials/AdvertyVideoBridge;->MediaPlayerSetSurface(Landroid/media/MediaPlayer;Landroid/view/Surface;)V");

        // Only the message building is guarded; if it fails, the error is logged and setSurface
        // still runs.
        try {
            Logger.d("VideoBridge", "MediaPlayerSetSurface: player " + player + ", surface " + surface);
        } catch (Exception e) {
            Logger.d("VideoBridge", "exception in MediaPlayerSetSurface: " + e.getMessage());
        }

        player.setSurface(surface);

    }

}
