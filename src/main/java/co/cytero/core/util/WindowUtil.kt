/*
 * Static wrappers over the window extensions for Java callers; show and force-hide also set the
 * shared isShowSystemUi flag.
 */
package co.cytero.core.util

import android.app.Activity
import android.app.Dialog
import android.view.Window

object WindowUtil {
    @JvmStatic
    fun hideSystemUiForce(window: Window) {
        // Resetting the flag first lets hiding work even after showSystemUi.
        isShowSystemUi = false
        window.hideSystemUiForResume()
    }

    @JvmStatic
    fun hideSystemUiForResume(window: Window) {
        window.hideSystemUiForResume()
    }

    @JvmStatic
    fun hideSystemUiForOnActivityCreated(activity: Activity?, dialog: Dialog?) {
        dialog?.hideSystemUiForOnActivityCreated(activity)
    }

    @JvmStatic
    fun showSystemUi(window: Window) {
        // Set before the call because showSystemUi acts only when the flag is true; later
        // non-forced hides are then skipped.
        isShowSystemUi = true
        window.showSystemUi()
    }
}
