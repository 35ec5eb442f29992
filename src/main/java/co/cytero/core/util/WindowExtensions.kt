/*
 * Window and Dialog extensions that switch immersive mode on and off, all gated by the shared
 * isShowSystemUi flag. While the flag is true, the hide functions do nothing, and showSystemUi
 * acts only while it is true. WindowUtil's show and force-hide methods write the flag.
 */
package co.cytero.core.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.view.WindowManager

internal var isShowSystemUi: Boolean = false

fun Window.hideSystemUiForListener() {
    if (!isShowSystemUi)
        decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        // Set the content to appear under the system bars so that the
                        // content doesn't resize when the system bars hide and show.
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        // Hide the nav bar
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
}

/**
 * Unlike the listener variant, this sets no layout-stable or layout-hide-navigation flags.
 */
fun Window.hideSystemUiForResume() {
    if (!isShowSystemUi)
        decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        // Hide the nav bar
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
}

fun Window.showSystemUi() {
    if (isShowSystemUi)
        // View.VISIBLE is 0, which clears every system UI flag set by the hide functions.
        decorView.systemUiVisibility = View.VISIBLE
}

/**
 * Keeps the dialog window unfocusable until it is shown, then clears that flag and re-applies its
 * layout through the activity's WindowManager; with a null activity the flag is still cleared but
 * no layout update happens.
 */
fun Dialog.hideSystemUiForOnActivityCreated(activity: Activity?) {
    window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    window?.hideSystemUiForListener()
    setOnShowListener {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        (activity?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.updateViewLayout(window?.decorView, window?.attributes)
    }
}
