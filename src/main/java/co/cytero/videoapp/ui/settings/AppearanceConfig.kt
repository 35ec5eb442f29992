package co.cytero.videoapp.ui.settings

import android.content.res.Resources
import co.cytero.core.api.model.Channel
import co.cytero.core.util.DPLog
import co.cytero.videoapp.util.AppSettings
import java.util.Locale
import kotlin.jvm.JvmStatic

/**
 * Per-appearance sizes, all in dp; the Px members scale them to pixels using the system display
 * density.
 */
enum class AppearanceConfig private constructor(
        private val moviesChannelHeight: Int,
        private val videosChannelHeight: Int,
        private val liveEventsChannelHeight: Int,
        private val episodesChannelHeight: Int,
        private val mixedChannelHeight: Int,
        private val videoWidth: Int,
        private val moviesWidth: Int
) {
    // dp
    CYTERO(180, 120, 120, 120, 120, 208, 120),
    // dp
    BLAZE(210, 192, 210, 210, 210, 260, 140);

    /**
     * Divides by the system display density, e.g. 240 at density 2.0 gives 120.
     */
    private val Double.dp: Double
        get() {
            val density = Resources.getSystem().displayMetrics.density.toDouble()
            return this / density
        }

    /**
     * Multiplies by the system display density, e.g. 120 dp at density 2.0 gives 240 px.
     */
    private val Double.px: Double
        get() {
            val density = Resources.getSystem().displayMetrics.density.toDouble()
            return this * density
        }

    /**
     * video holder's width in px
     */
    val videoWidthPx: Int
        get() = if (videoWidth > 0) videoWidth.toDouble().px.toInt() else videoWidth

    /**
     * movies holder's width in px
     */
    val moviesWidthPx: Int
        get() = if (moviesWidth > 0) moviesWidth.toDouble().px.toInt() else moviesWidth

    /**
     * return channel's height by the channel's content type in px
     */
    fun getChannelHeightPx(channel: Channel): Int {
        val channelHeight: Int
        when (channel.contentType) {
            "movies", "series" -> channelHeight = moviesChannelHeight
            "videos" -> channelHeight = videosChannelHeight
            "liveEvents" -> channelHeight = liveEventsChannelHeight
            "episodes" -> channelHeight = episodesChannelHeight
            "any" -> channelHeight = mixedChannelHeight
            else -> {
                DPLog.e("Not valid content type -> ${channel.contentType}")
                // Unknown content types are logged and sized like video channels.
                channelHeight = videosChannelHeight
            }
        }
        // Zero or negative heights are returned unscaled.
        return if (channelHeight > 0) channelHeight.toDouble().px.toInt() else channelHeight
    }

    companion object {

        /**
         * default cytero settings
         * @return [CYTERO] AppearanceConfig's value if parsing appearance string to [AppearanceConfig]
         * was failed
         */
        @JvmStatic
        fun get(): AppearanceConfig {
            val appearance = AppSettings.getAppearance()
            return try {
                // Matching ignores case, e.g. "blaze" gives BLAZE; any unmatched or failing value
                // falls back to CYTERO.
                AppearanceConfig.valueOf(appearance.toUpperCase(Locale.getDefault()))
            } catch (e: Exception) {
                DPLog.e(e, "get default AppearanceConfig ${CYTERO.name}")
                CYTERO
            }

        }
    }

}
