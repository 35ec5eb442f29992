/*
 * One callback that carries the playback position in milliseconds.
 */
package co.cytero.videoapp.playback.event;

public interface ProgressListener {
    void onProgress(long positionMs);
}
