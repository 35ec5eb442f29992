/*
 * Classifies a URL string against fixed sentinel paths and maps the resulting UrlCheckState to an
 * analytics FailedReason. @JvmStatic lets Java callers use both functions without going through
 * the object instance.
 */
package co.cytero.common.data

import android.text.TextUtils

import co.cytero.core.analytics.FailedReason

object UrlUtils {

    /**
     * A null or empty url counts as unplayable. Any string that does not exactly match a sentinel
     * counts as CORRECT.
     */
    @JvmStatic
    fun checkUrl(url: String?): UrlCheckState {
        return if (TextUtils.isEmpty(url))
            UrlCheckState.UNPLAYBLE
        else
            when (url) {
                "video/unplayable"  -> UrlCheckState.UNPLAYBLE
                "video/geoblocked"  -> UrlCheckState.GEOBLOCKING
                "video/private"     -> UrlCheckState.PRIVATE
                "video/unauthorized" -> UrlCheckState.UNAUTHORIZED
                else                -> UrlCheckState.CORRECT
            }
    }

    @JvmStatic
    fun getFailedReason(urlCheckState: UrlCheckState): FailedReason? {
        // Any state not listed here, such as CORRECT, maps to null.
        return when (urlCheckState) {
            UrlCheckState.GEOBLOCKING -> FailedReason.GEOBLOCKING
            UrlCheckState.PRIVATE -> FailedReason.PRIVATE
            UrlCheckState.UNAUTHORIZED -> FailedReason.UNAUTHORIZED
            UrlCheckState.UNPLAYBLE -> FailedReason.UNPLAYBLE
            else -> null
        }
    }
}
