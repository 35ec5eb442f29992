/*
 * Two getters give the pixel size that the ad layout is fitted to.
 */
package co.cytero.videoapp.ads;

/**
 * The size of the view ads are shown over, in pixels.
 */
public interface IAdsSurfaceConnector {

    int getVideoSurfaceWidth();

    int getVideoSurfaceHeight();
}
