/*
 * Gives dialog fragments a loading indicator that fades in and out and a visibility hook driven by
 * the lifecycle: onVisibilityChanged gets true after every onResume and false after every onPause,
 * and subclasses override both hooks as needed.
 */
package co.cytero.videoapp.ui.base

import android.support.v4.app.DialogFragment
import android.view.View

import co.cytero.videoapp.util.AnimUtil

/**
 * Shown as a dialog by the router, or added to a container like a plain fragment. Visible while
 * resumed.
 */
abstract class BaseDialogFragment : DialogFragment() {

    protected open fun getLoadingProgressView(): View? = null

    fun showLoadingProgress() {
        if (isAdded) getLoadingProgressView()?.let { AnimUtil.showWithFade(it) }
    }

    fun hideLoadingProgress() {
        if (isAdded) getLoadingProgressView()?.let { AnimUtil.hideWithFade(it) }
    }

    protected open fun onVisibilityChanged(visible: Boolean) {}

    override fun onResume() {
        super.onResume()
        onVisibilityChanged(true)
    }

    override fun onPause() {
        super.onPause()
        onVisibilityChanged(false)
    }
}
