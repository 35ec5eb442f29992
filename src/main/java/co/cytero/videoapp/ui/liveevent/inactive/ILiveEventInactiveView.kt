/*
 * View of a live event that is not live: status, countdown, cover, title, description and
 * pre-order button.
 */
package co.cytero.videoapp.ui.liveevent.inactive

import co.cytero.videoapp.ui.base.IView

interface ILiveEventInactiveView : IView {
    fun refreshEventState(state: String, showTimer: Boolean)
    fun refreshInfo(cover: String?, title: String?, description: String?)
    fun hidePreOrderButton()
    fun showPreOrderButton()
    fun showDescription()
    fun hideDescription()
    fun refreshTimer(timeToEventText: String?)
}
