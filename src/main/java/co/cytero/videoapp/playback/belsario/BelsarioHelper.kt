/*
 * Keeps one shared "current video" that every caller reads and writes through the companion
 * object. A loaded URL is copied onto that video only when the UIDs match. Before handing a video
 * to Belsario's smart play, it checks that the app id string resource is set, then logs and
 * returns whether Belsario accepted the video.
 */
package co.cytero.videoapp.playback.belsario

import android.app.Activity
import android.content.Context
import android.text.TextUtils

import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.videoapp.R
import co.cytero.videoapp.util.LogTags

import kotlin.jvm.JvmStatic

import tv.belsario.api.BelsarioContext

class BelsarioHelper {
    companion object {
        /**
         * Shared by all callers. The Belsario adapter reads it to answer GUID lookups without
         * going to the repository.
         */
        var currentVideoItem: VideoItem? = null

        @JvmStatic
        fun setCurrentVideo(vi: VideoItem?) {
            BelsarioHelper.currentVideoItem = vi
        }

        @JvmStatic
        fun onUrlLoaded(url: String, videoUid: String) {
            currentVideoItem?.apply{
                // A URL for a different video is ignored, so a late load cannot overwrite the
                // current item's URL.
                if (uid.equals(videoUid)) {
                    this.url = url
                }
            }
        }

        @JvmStatic
        fun isBelsarioConfigured(context: Context): Boolean {
            // An empty belsario_app_id resource disables Belsario.
            return !TextUtils.isEmpty(context.getString(R.string.belsario_app_id))
        }

        @JvmStatic
        fun tryPlayBelsario(activity: Activity, video: VideoItem, position: Long): Boolean {
            // do not play Belsario if not configured
            if (!isBelsarioConfigured(activity)) {
                return false
            }
            // The result of smartPlay decides whether the caller plays the video itself.
            val canPlay = BelsarioContext.getInstance().smartPlay(activity, video, position)
            DPLog.it(LogTags.BELSARIO, "Can play via Belsario: [$canPlay]")
            return canPlay
        }
    }
}
