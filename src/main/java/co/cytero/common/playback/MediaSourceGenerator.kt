/*
 * Turns a path string and a URL type label into an ExoPlayer MediaSource. generate parses the path
 * into a Uri, and buildMediaSource picks a content type and wraps either an HLS source or an
 * extractor-based source around a freshly built data source factory. Every source shares the one
 * bandwidth meter, Handler, event logger and extractors factory held by the instance. HTTP
 * requests use a user agent computed once at construction. The no-argument Handler binds to the
 * constructing thread's Looper, so an instance must be created on a thread that has one.
 */
package co.cytero.common.playback

import android.net.Uri
import android.os.Handler
import android.text.TextUtils

import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.playback.local.exoplayer.EventLogger

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Util

class MediaSourceGenerator {

    /**
     * Passed to every data source factory built with the meter enabled, so bandwidth estimates
     * build up across all sources this instance creates.
     */
    private val BANDWIDTH_METER = DefaultBandwidthMeter()
    private val mEventLogger = EventLogger()

    private var mMainHandler: Handler = Handler()
    private var mExtractorsFactory: DefaultExtractorsFactory = DefaultExtractorsFactory()
    private var mUserAgent: String =
        Util.getUserAgent(CyteroApplication.getInstance(), "CyteroExoPlayer")


    /**
     * Throws IllegalStateException when the resolved type is neither HLS nor OTHER, for example a
     * path ending in .mpd, which infers DASH.
     */
    fun generate(sourcePath: String, urlType: String): MediaSource {
        val uri = Uri.parse(sourcePath)
        return buildMediaSource(uri, urlType)
    }

    private fun buildMediaSource(uri: Uri, urlType: String): MediaSource {

        var contentType: Int
        // The comparison ignores case, so "HLS" or "Hls" forces HLS whatever the path's extension.
        if ("hls".equals(urlType, true)) {
            contentType = C.TYPE_HLS
        } else {
            // For example, a last path segment ending in .m3u8 infers TYPE_HLS, and one ending in
            // .mp4 infers TYPE_OTHER.
            contentType = Util.inferContentType(uri.lastPathSegment)
            val type: String? = uri.getQueryParameter("enc")
            // The "enc" query parameter, when present, overrides the type inferred from the path
            if (!TextUtils.isEmpty(type)) {
                // The leading dot makes the value look like a file extension, so enc=m3u8 yields
                // TYPE_HLS even for a path ending in .mp4.
                contentType = Util.inferContentType(".$type")
            }
        }
        val mediaSource: MediaSource
        when (contentType) {
            C.TYPE_HLS -> {
                DPLog.dt("CommonPlaybackManager", "HLS source: [%s]", uri)
                // The 0 is the minimum loadable retry count, and the handler and logger receive
                // this source's load events.
                mediaSource = HlsMediaSource(
                    uri,
                    buildDataSourceFactory(true),
                    0,
                    mMainHandler,
                    mEventLogger
                )
            }
            C.TYPE_OTHER -> {
                DPLog.dt("CommonPlaybackManager", "OTHER source: [%s]", uri)
                // The last argument is the continue-loading check interval in bytes, here 1 MiB,
                // and the null means no custom cache key.
                mediaSource = ExtractorMediaSource(
                    uri,
                    buildDataSourceFactory(true),
                    mExtractorsFactory,
                    0,
                    mMainHandler,
                    mEventLogger,
                    null,
                    1024 * 1024
                );
            }
            else -> throw IllegalStateException("Unsupported type: $contentType")
        }


        return mediaSource
    }

    /**
     * Both media types pass true, so every factory built here carries the shared meter.
     */
    private fun buildDataSourceFactory(useBandwidthMeter: Boolean): DataSource.Factory {
        return buildDataSourceFactory(if (useBandwidthMeter) BANDWIDTH_METER else null)
    }

    private fun buildDataSourceFactory(bandwidthMeter: DefaultBandwidthMeter?): DataSource.Factory {
        // Local URIs are served directly, and http(s) URIs are delegated to the wrapped HTTP
        // factory, with both reporting transfers to the same meter.
        return DefaultDataSourceFactory(CyteroApplication.getInstance(), bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter))
    }


    private fun buildHttpDataSourceFactory(bandwidthMeter: DefaultBandwidthMeter?): HttpDataSource.Factory {
        // A new factory is made on each call, but all of them send the user agent computed once in
        // the field initializer.
        return DefaultHttpDataSourceFactory(mUserAgent, bandwidthMeter)
    }
}
