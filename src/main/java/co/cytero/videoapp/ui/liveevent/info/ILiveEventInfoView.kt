/*
 * Declares the callbacks a presenter uses to push a live event's playback state, details and
 * rating into the screen.
 */
package co.cytero.videoapp.ui.liveevent.info

import co.cytero.videoapp.ui.base.IView

import java.util.Date

interface ILiveEventInfoView : IView {
    fun refreshEventState(eventState: String, showPlayBtn: Boolean)
    fun refreshInfo(thumbnail: String?, title: String?, description: String?, creationDate: Date?)
    fun refreshRateState(rated: Boolean, liked: Boolean)
}
