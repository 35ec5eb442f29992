/*
 * Declares what the inactive live event screen forwards to its presenter: sharing, with the
 * calling fragment passed in, and pre-order clicks.
 */
package co.cytero.videoapp.ui.liveevent.inactive

import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.BaseFragment
import co.cytero.videoapp.ui.base.IPresenter

interface ILiveEventInactivePresenter : IPresenter<MainRouter> {
    fun onShareClicked(view: BaseFragment)
    fun onPreOrderClick()
}
