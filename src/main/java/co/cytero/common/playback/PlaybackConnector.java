/*
 * Abstract bridge a playback manager uses to reach its screen: the view ads go into and the
 * connector for the player that ads control.
 */
package co.cytero.common.playback;

import android.view.ViewGroup;

import co.cytero.videoapp.ads.IAdsPlayerConnector;

/**
 * What a playback manager needs from its screen: where ads are shown and the player they pause.
 */
public abstract class PlaybackConnector {

    /**
     * Null when the screen has no room for ads.
     */
    public abstract ViewGroup getAdsContainer();

    public abstract IAdsPlayerConnector getPlayerConnector();
}
