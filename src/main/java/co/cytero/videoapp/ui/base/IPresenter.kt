/*
 * Called by the presentered fragment bases; setRouter may receive null, and setup calls can follow
 * onDetached when the view is recreated.
 */
package co.cytero.videoapp.ui.base

import co.cytero.videoapp.ui.IRouter

/**
 * Lifecycle a presentered fragment passes on: router and attach, view created, shown, visibility,
 * detach.
 */
interface IPresenter<R : IRouter> {
    fun setRouter(router: R?)
    fun onAttached()
    fun onViewCreated()
    fun onShown()
    fun onVisibilityChanged(visible: Boolean)

    fun onDetached()
}
