/*
 * Helpers that hide the keyboard, show an accent-tinted toast, and map a VideoItem to an
 * email-auth screen name or a landscape flag.
 */
package co.cytero.videoapp.util

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.EmailAuthActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication

import kotlin.jvm.JvmStatic

object Utils {

    fun hideKeyboard(view:View) {
        val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        // Also removes focus from the view after the keyboard is hidden.
        view.clearFocus()
    }

    fun showStyledToast(message: String) {
        // Uses the application instance, so it works without an activity context.
        val context = CyteroApplication.getInstance()
        val toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)

        // SRC_IN tints the toast's default background with the accent colour and keeps its shape.
        toast.view.background.setColorFilter(
                ContextCompat.getColor(context,R.color.accent1), PorterDuff.Mode.SRC_IN)
        toast.view.findViewById<TextView>(android.R.id.message).setTextColor(Color.WHITE)

        toast.show()
    }

    @JvmStatic
    fun getEmailAuthScreenName(video: VideoItem): String? {
        // A channel whose content type is videos overrides the item's own video type.
        video.channel?.contentType?.let {
            if ("videos" == it) {
                return EmailAuthActivity.FROM_VIDEO_FEED
            }
        }

        // Unknown or null video types give null.
        return when (video.videoType) {
            "liveEvent" -> EmailAuthActivity.FROM_LIVE_EVENT
            "movie" -> EmailAuthActivity.FROM_MOVIE
            "episode" -> EmailAuthActivity.FROM_EPISODE
            "video" -> EmailAuthActivity.FROM_VIDEO
            else -> null
        }
    }

    @JvmStatic
    fun isLandscapeVideoItem(video: VideoItem): Boolean {
        // Only episodes and movies count as landscape.
        return when (video.videoType) {
            "episode", "movie" -> true
            else -> false
        }
    }
}
