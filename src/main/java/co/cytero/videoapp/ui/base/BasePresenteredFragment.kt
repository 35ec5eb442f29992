/*
 * Keeps the presenter's calls inside the view's lifetime: setup runs in onViewCreated and
 * onDetached goes out before super.onDestroyView. Visibility comes from BaseFragment's
 * transitions, and each switch to visible sends onShown after onVisibilityChanged.
 */
package co.cytero.videoapp.ui.base

import android.os.Bundle
import android.view.View

import co.cytero.videoapp.ui.IRouter

/**
 * Creates the presenter in onCreate and passes it the view lifecycle and visibility. The router
 * comes from the host activity when it is an IRouter.Owner with a router of type R.
 */
abstract class BasePresenteredFragment<R : IRouter, P : IPresenter<R>> : BaseFragment(), IView {
    lateinit var presenter: P

    protected abstract fun createPresenter(): P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // One presenter per fragment instance; if the view is destroyed and recreated, it gets
        // onDetached and then the setup calls again.
        presenter = createPresenter()
    }

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A host that is not an IRouter.Owner gives a null router.
        presenter.setRouter((activity as? IRouter.Owner)?.router as? R)
        presenter.onAttached()
        presenter.onViewCreated()
    }

    override fun onDestroyView() {
        presenter.onDetached()
        super.onDestroyView()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        presenter.onVisibilityChanged(visible)
        if (visible) presenter.onShown()
    }

    override fun showProgress() = showLoadingProgress()

    override fun hideProgress() = hideLoadingProgress()
}
