/*
 * Extends the surface size with the content's position and duration, and receives the IMA ads
 * manager after the ads load.
 */
package co.cytero.videoapp.ads;

import com.google.ads.interactivemedia.v3.api.AdsManager;

/**
 * The content player as the ads see it: its progress and the loaded ads.
 */
public interface IAdsPlayerConnector extends IAdsSurfaceConnector {

    long getCurrentPosition();

    long getDuration();

    void onIMAAdsLoaded(AdsManager adsManager);
}
