/*
 * Tracks whether the fragment is actually on screen and keeps a toolbar-click subscription only
 * while it is. refreshVisibility recomputes the state on resume, pause, hide and show, and, while
 * resumed, on each global layout of the fragment's view, which catches its container being shown
 * or hidden. Only real transitions reach onVisibilityChanged.
 */
package co.cytero.videoapp.ui.base

import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewTreeObserver

import co.cytero.videoapp.util.AnimUtil
import co.cytero.videoapp.viewmodels.ToolbarViewModel

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Visible means resumed, not hidden and in a visible container. Each change calls
 * onVisibilityChanged; while visible, toolbar clicks reach onToolbarViewClicked.
 */
abstract class BaseFragment : Fragment() {
    /**
     * Cleared, not disposed, in onDetach, so it still accepts subscriptions after a later
     * reattach.
     */
    private val detachDisposable = CompositeDisposable()
    private var toolbarClicks: Disposable? = null
    /**
     * Starts false, so the first refresh that finds the fragment visible counts as a change.
     */
    private var visible = false
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { refreshVisibility() }

    protected open fun getLoadingProgressView(): View? = null

    fun showLoadingProgress() {
        if (isAdded) getLoadingProgressView()?.let { AnimUtil.showWithFade(it) }
    }

    fun hideLoadingProgress() {
        if (isAdded) getLoadingProgressView()?.let { AnimUtil.hideWithFade(it) }
    }

    fun disposeOnDetach(disposable: Disposable) {
        detachDisposable.add(disposable)
    }

    @JvmName("disposeOnDetachExt")
    protected fun Disposable.disposeOnDetach() = disposeOnDetach(this)

    /**
     * False before the view exists.
     */
    fun getContainerVisibility(): Boolean = (view?.parent as? View)?.visibility == View.VISIBLE

    protected open fun onVisibilityChanged(visible: Boolean) {}

    open fun onToolbarViewClicked(viewId: Int) {}

    private fun refreshVisibility() {
        val newVisible = isResumed && !isHidden && getContainerVisibility()
        // Repeated layout passes with no change stop here, so resubscribing and the callback
        // happen once per transition.
        if (newVisible == visible) return
        visible = newVisible
        // At most one toolbar subscription is live; it is replaced on becoming visible and dropped
        // on becoming hidden.
        toolbarClicks?.dispose()
        if (newVisible) {
            toolbarClicks = ViewModelProviders.of(requireActivity()).get(ToolbarViewModel::class.java)
                    .onToolbarViewClicked().subscribe { onToolbarViewClicked(it) }
        }
        onVisibilityChanged(newVisible)
    }

    override fun onResume() {
        super.onResume()
        view?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
        refreshVisibility()
    }

    override fun onPause() {
        super.onPause()
        view?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        refreshVisibility()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        refreshVisibility()
    }

    override fun onDetach() {
        super.onDetach()
        detachDisposable.clear()
    }
}
