/*
 * Shows a playback error by setting text from a string resource and fading the view in, and clears
 * the text before fading it out.
 */
package co.cytero.videoapp.ui.view

import android.content.Context
import android.util.AttributeSet

import co.cytero.videoapp.util.AnimUtil

class FailedPlaybackTextView(context: Context, attrs: AttributeSet? = null) : CyteroTextView(context, attrs) {
    fun showError(errorResId: Int) {
        setText(errorResId)
        AnimUtil.showWithFade(this)
    }

    fun hideError() {
        text = null
        AnimUtil.hideWithFade(this)
    }
}
