/*
 * Each subclass's playNext ends in one handler call; release does nothing by default.
 */
package co.cytero.tvapp.ui.playback

/**
 * Decides what plays after the current video.
 */
abstract class PlayNextState(protected val handler: IVideoQueueHandler) {

    abstract fun playNext()

    open fun release() {}
}
