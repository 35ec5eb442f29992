/*
 * Checks for a TV without a Context by reading the system configuration. The mask keeps only the
 * type bits, so night-mode bits set in uiMode don't break the match.
 */
package co.cytero.core.api.model.util

import android.content.res.Configuration
import android.content.res.Resources

object DeviceUtils {

    /**
     * True on a TV: the system's UI mode type is television.
     */
    @JvmStatic
    val isTV: Boolean
        get() = (Resources.getSystem().configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION
}
