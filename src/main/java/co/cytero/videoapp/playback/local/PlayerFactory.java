/*
 * Always builds a CyteroExoPlayer and passes the saved state through unchanged.
 */
package co.cytero.videoapp.playback.local;

import android.content.Context;

public class PlayerFactory {

    /**
     * A null state starts a fresh player.
     */
    public static CyteroLocalPlayer createPlayer(Context context, CyteroLocalPlayer.SavedState savedState) {
        return new CyteroExoPlayer(context, savedState);
    }
}
