/*
 * Every playNext completes the queue at once and holds no state.
 */
package co.cytero.tvapp.ui.playback

/**
 * Nothing follows the current video.
 */
class UndefinedState(handler: IVideoQueueHandler) : PlayNextState(handler) {

    override fun playNext() = handler.onQueueCompleted()
}
